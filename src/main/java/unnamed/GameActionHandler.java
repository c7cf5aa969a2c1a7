/*
 * Game-table menu handler: buildCommands lists the items for menus 0 to 3 according to the current
 * table, and handleCommand acts on a chosen item by its name. Items cover chat, the player list,
 * invitations, team invites, sitting out, buy-in and game properties. The sit-out checkbox is the
 * one piece of shared state. It is created when menu 2 is built and flipped when "_sitout" is
 * chosen, so that item works only after its menu has been built.
 */
package unnamed;

import java.util.Vector;

public class GameActionHandler extends BaseHandler {

	private CheckBoxItem sitOutBox;
	
	public GameActionHandler() {
		super();
		// Registers this instance with the base handler under its own id as soon as it is
		// constructed.
		super.register(this.getId(), this);
	}
	
	public void handleCommand(MenuItem item, Object target) {
		// Names matched by no branch, such as the offer-draw and capitulate items from menu 1,
		// have no effect in this method.
		if(item.name.equals("_sendmsg")) {
			// create and show chat screen
			// check if user can send message
			GameBase game = TableManager.getCurrentTable();
			// An inactive table gets a two-second notice instead of the chat screen 220.
			if(!game.isActive()) {
				game.screen.showNotify("_info", "_sendingerr", -1, 2000);
				return;
			}

			Alerts.getScreen(220);
			Alerts.showScreen(220, true, 16, false);
		}
		else if(item.name.equals("_plrsingame")) {
			if(UserPresence.isOnline()) {
				PlayersInGameScreen playersScreen = PlayersInGameScreen.create(TableManager.getCurrentTable());
				Alerts.addScreen(playersScreen, null);
				Alerts.showScreen(playersScreen, true, 16, false);
			}
		}
		else if(item.name.equals("_invtplrs")) {
			//
			// create screens for players in game
			//
			if(!UserPresence.isOnline())
				return;
			
			// The three player lists are fetched and the invite screen is registered while this
			// lock is held.
			synchronized(SyncLock.getLock()) {
				AllOnlinePlayers allOnline = new AllOnlinePlayers();
				allOnline.name = "_allonlineplayers";
				allOnline.model = OnlineListModel.MODEL;
				allOnline.fetch();
				allOnline.sortNames();
				
				PlayerListItem friends = new FriendsList();
				friends.name = "_friends";
				friends.model = FriendsList.MODEL;
				friends.fetch();
				
				PlayerListItem manual = new ManualInvite();
				manual.name = "_manualinvitecaption";
				manual.model = InviteListModel.MODEL;
				
				// The tabs appear in this order: friends, all online players, then manual invite.
				PlayersInGameScreen inviteScreen = new PlayersInGameScreen(new PlayerListItem[] { friends, allOnline, manual }, "_plrsinthegame");
	
				inviteScreen.commands.action = "_invite";
				inviteScreen.showOnTop = true;
				
				Alerts.addScreen(inviteScreen, new InviteHandler(inviteScreen));
				Alerts.showScreen(inviteScreen, true, 16, true);
			}
		}
		else if(item.name.equals("_invtteamplrs")) {
			PlayerEntry[] seats;
			
			GameBase game = TableManager.getCurrentTable();
			if((seats = game.state.players) != null) {
				GameBase table = TableManager.getCurrentTable();
				// Only the first seat whose id differs from myPlace is invited, and the method
				// returns right after. With no players listed, or only this player, an empty nick
				// is sent.
				for(int i = 0; i < seats.length; i++) {
					if(seats[i].id.intValue() != table.myPlace) {
						String nick = seats[i].channel.name;
				        Requests.sendTeamInvite(nick, game.state.tableId);
						return;
					}
				}
			}
	        Requests.sendTeamInvite("", game.state.tableId);
		} else 
		if(item.name.equals("_sitout")) {
			GameBase game = TableManager.getCurrentTable();
			if(game != null) {
				Seat seat = game.getSeat(game.myPlace);
				if(seat != null) {
					// The seat flag and the checkbox flip together, and the request carries the
					// new value.
					seat.sittingOut = !seat.sittingOut;
					this.sitOutBox.setChecked(!this.sitOutBox.isChecked());
					
					Requests.sendSitOut(game.state.tableId, new Integer(seat.placeNumber), new Boolean(seat.sittingOut));
					// The screen refreshes only when a pending sit-out was just switched back off.
					if(seat.pendingSitOut && !seat.sittingOut)
						game.screen.refresh();
				}
			}
		} else if(item.name.equals("_addjmbuyin")) {
			GameBase game = TableManager.getCurrentTable();
			if(game != null) {
				game.getSeat(game.myPlace);
				game.refreshBuyIn();
			}
		} else if(item.name.equals("_gameprops")) {
			Screen props = Alerts.getScreen(800);
			((OverlayForm) props).reset();
			Alerts.showScreen(props, false, 16, true);
		}
	}
	
	/**
	 * Returns the seat of the first listed player whose id is not myPlace, or null when there is
	 * no player list or no such player.
	 */
	private static Seat findOpponent(GameBase game) {
		PlayerEntry[] seats;
		if((seats = game.state.players) == null) {
			return null;
		} else {
			for(int i = 0; i < seats.length; i++) {
				if(seats[i].id.intValue() != game.myPlace) {
					return game.getSeat(seats[i].id.intValue());
				}
			}
		}
		return null;
	}
		
	public final int getPriority() {
		return 4;
	}

	public Vector buildCommands(int menuId, Object target) {
		Vector items = new Vector();
		Config style = Config.getFont();
		GameBase game = TableManager.getCurrentTable();
		switch(menuId) {
		
		case 0:
			items.addElement(new MenuItem("_invtplrs", style, (byte) 0));
			if(SettingsReader.isTeamAllowed(game.state.settings)) {
				Seat opponent; 
				// The team invite is offered when no opponent seat is found or when the opponent's
				// role is not 1.
				if((opponent = findOpponent(game)) == null || opponent.role != 1)
					items.addElement(new MenuItem("_invtteamplrs", style, (byte) 0));
			}
			items.addElement(new MenuItem("_plrsingame", style, (byte) 0));
			break;
	
		case 1:			
			if(game != null && game.isActive()) {
				if(game.canCapitulate()) {
					items.addElement(new MenuItem("_offerdrawn", style, (byte) 0));
					items.addElement(new MenuItem("_capitulate", style, (byte) 0));
				}
			}
			break;
			
		case 2:
			Seat mySeat;
			if(game != null && game.isActive()) {
				mySeat = game.getSeat(game.myPlace);
				if(mySeat != null) {
					// A new checkbox replaces the field each time menu 2 is built; closeOnSelect
					// false keeps the menu open so the toggle can be seen.
					this.sitOutBox = new CheckBoxItem("");
					this.sitOutBox.setAlign(6);
					this.sitOutBox.setChecked(mySeat.sittingOut);
					MenuItem sitOut = new MenuItem(this.sitOutBox, "_sitout", style);
					sitOut.closeOnSelect = false;
					items.addElement(sitOut);
				}	
			}
			break;
			
		case 3:
			items.addElement(new MenuItem("_gameprops", style));
			break;
		}
		return items;
	}
}
