/*
 * Supplies and handles two in-game menus for the current backgammon table. buildCommands with
 * menuID 1 lists the capitulation choices that fit the board state, and with menuID 2 it lists a
 * set of checkbox settings. It defers other IDs to GameActionHandler. handleCommand matches the
 * item name, flips the matching checkbox and game flag, saves some flags in Storage, and opens a
 * confirmation for capitulation. The game field is set only when menu 1 is built, so menu 2 and
 * handleCommand rely on that earlier call.
 */
package unnamed;

import java.util.Vector;

/**
 * Builds and handles the capitulation and settings menu items of a running
 * backgammon game.
 */
public final class MatchOptionsMenu extends GameActionHandler {
   private BackgammonGame game;
   /**
    * The checkbox fields keep the widgets of the last built settings menu so handleCommand can
    * toggle them.
    */
   private CheckBoxItem autoRollBox;
   private CheckBoxItem autoMoveBox;
   private CheckBoxItem animationBox;
   private CheckBoxItem confirmMoveBox;
   private CheckBoxItem autoFlipBox;
   
   protected MatchOptionsMenu() { }

   public final Vector buildCommands(int menuID, Object target) {
      Vector menuItems = new Vector();
      Config style = Config.getFont();
      
      switch (menuID) {
         case 1:
            game = (BackgammonGame)TableManager.getCurrentTable();
            // An empty list means no capitulation entries, returned for an inactive game, board
            // phase 6, or when capitulation is not allowed.
            if (!game.isActive() || game.board.getPhase() == 6 || !game.canCapitulate())
               return menuItems;
            
            menuItems.addElement(new MenuItem("_capitulate", style, (byte)0));
            
            // Gammon capitulation is offered only while hasBorneOff is false for this player's
            // color, and backgammon capitulation additionally needs gameType 2.
            if (!game.board.getBoard().hasBorneOff(game.getPlayerColor())) {
               menuItems.addElement(new MenuItem("_capitulategammon", style, (byte)0));
               if (game.gameType == 2)
                  menuItems.addElement(new MenuItem("_capitulatebackgammon", style, (byte)0));
            }
            
            // Match capitulation appears only when a match result object exists.
            if (game.matchResult != null)
               menuItems.addElement(new MenuItem("_capitulatematch", style, (byte)0));
            
            break;
         case 2:
            MenuItem menuItem = null;
            
            // myPlace -1 hides auto roll, auto move and confirm move; animation and auto flip do
            // not depend on it.
            if (game.myPlace != -1)
            {
               if (game.doublingEnabled) {
                  autoRollBox = new CheckBoxItem("");
                  autoRollBox.setChecked(game.autoRoll);
                  autoRollBox.setAlign(2);
                  menuItem = new MenuItem(autoRollBox, "_autoroll", style);
                  menuItem.closeOnSelect = false;
                  menuItems.addElement(menuItem);
               }
               
               autoMoveBox = new CheckBoxItem("");
               autoMoveBox.setChecked(game.autoMoveSetting);
               autoMoveBox.setAlign(2);
               menuItem = new MenuItem(autoMoveBox, "_automove", style);
               menuItem.closeOnSelect = false;
               menuItems.addElement(menuItem);
            }
            
            animationBox = new CheckBoxItem("");
            // The box shows the inverse of game.animation, so it is checked when animation is off.
            // handleCommand flips both, which keeps that relation.
            animationBox.setChecked(!game.animation);
            animationBox.setAlign(2);
            menuItem = new MenuItem(animationBox, "_animation", style);
            menuItem.closeOnSelect = false;
            menuItems.addElement(menuItem);
            
            if (game.myPlace != -1) {
               confirmMoveBox = new CheckBoxItem("");
               confirmMoveBox.setChecked(game.confirmMove);
               confirmMoveBox.setAlign(2);
               menuItem = new MenuItem(confirmMoveBox, "_confmove", style);
               menuItem.closeOnSelect = false;
               menuItems.addElement(menuItem);
            }

            if (game.canAutoFlip()) {
               this.autoFlipBox = new CheckBoxItem("");
               this.autoFlipBox.setChecked(game.autoFlip);
               this.autoFlipBox.setAlign(2);
               menuItem = new MenuItem(this.autoFlipBox, "_autoflip", style);
               menuItem.closeOnSelect = false;
               menuItems.addElement(menuItem);
            }
            
            break;
         default:
            return super.buildCommands(menuID, target);
      }
      
      return menuItems;
   }

   public final void handleCommand(MenuItem item, Object target) {
      String name = item.name;
      
      // Each setting branch flips its own box first, so buildCommands(2) must have run before.
      if (name.equals("_autoroll")) {
         autoRollBox.setChecked(!autoRollBox.isChecked());
         // When the game has its own autoRollBox, toggling that box replaces the direct
         // requestAutoRoll call.
         if (game.autoRollBox != null) {
            game.autoRollBox.setChecked(!game.autoRollBox.isChecked());
         } else {
            game.requestAutoRoll(!game.autoRoll);
         }
      } else if (name.equals("_automove")) {
         autoMoveBox.setChecked(!autoMoveBox.isChecked());
         // The auto-move change is only requested while the game is active; otherwise only the box
         // changes.
         if (game.isActive())
            game.requestAutoMove(!game.autoMoveSetting);
      } else if (name.equals("_animation")) {
         animationBox.setChecked(!animationBox.isChecked());
         game.animation = !game.animation;
         // Written to the settings store under key "animation". Confirm move and auto flip below
         // are stored the same way, while auto roll and auto move are not.
         Storage.writeBoolean(Storage.SETTINGS_STORE, "1.0.0", "animation", game.animation, true);
      } else if (name.equals("_confmove")) {
         confirmMoveBox.setChecked(!confirmMoveBox.isChecked());
         game.confirmMove = !game.confirmMove;
         Storage.writeBoolean(Storage.SETTINGS_STORE, "1.0.0", "confirmmove", game.confirmMove, true);
      } else if (name.equals("_autoflip")) {
         this.autoFlipBox.setChecked(!this.autoFlipBox.isChecked());
         game.autoFlip = !game.autoFlip;
         Storage.writeBoolean(Storage.SETTINGS_STORE, "1.0.0", "autoflip", game.autoFlip, true);
      }  else if (name.equals("_capitulate")) {
         ((GameBoardCanvas)game.screen).confirmCapitulate("_capitulateconf?", 2100, 2400);
      } else if (name.equals("_capitulategammon")) {
         ((GameBoardCanvas)game.screen).confirmCapitulate("_capitulateconf _capitulateconfg?", 2200, 2400);
      } else if (name.equals("_capitulatebackgammon")) {
         ((GameBoardCanvas)game.screen).confirmCapitulate("_capitulateconf _capitulateconfbg?", 2300, 2400);
      } else if (name.equals("_capitulatematch")) {
         ((GameBoardCanvas)game.screen).confirmCapitulate("_capitulateconf _capitulateconfmatch?", 2350, 2400);
      } else {
         // Unknown names go to GameActionHandler.
         super.handleCommand(item, target);
      }
   }
}
