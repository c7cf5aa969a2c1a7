package unnamed;

import java.util.Vector;

/**
 * Builds and handles the in-game menus. Commands are matched on the menu item name.
 */
public class GameActionHandler extends BaseHandler {

	private CheckBoxItem sitOutBox;
	
	public GameActionHandler() {
		super();
		super.register(this.getId(), this);
	}
	
	public void handleCommand(MenuItem item, Object id) {
		if(item.name.equals("_sendmsg")) {
			// create and show chat screen
			// check if user can send message
			GameBase g = TableManager.getCurrentTable();
			// Chat is refused on an inactive table with a 2000 ms alert.
			if(!g.isActive()) {
				g.screen.showNotify("_info", "_sendingerr", -1, 2000);
				return;
			}

			Alerts.getScreen(220);
			Alerts.showScreen(220, true, 16, false);
		}
		else if(item.name.equals("_plrsingame")) {
			if(UserPresence.isOnline()) {
				PlayersInGameScreen pig = PlayersInGameScreen.create(TableManager.getCurrentTable());
				Alerts.addScreen(pig, null);
				Alerts.showScreen(pig, true, 16, false);
			}
		}
		else if(item.name.equals("_invtplrs")) {
			//
			// create screens for players in game
			//
			if(!UserPresence.isOnline())
				return;
			
			// The player lists are fetched and the screen is shown while holding the shared lock.
			synchronized(SyncLock.getLock()) {
				AllOnlinePlayers all = new AllOnlinePlayers();
				all.name = "_allonlineplayers";
				all.model = OnlineListModel.MODEL;
				all.fetch();
				all.format();
				
				PlayerListItem frList = new FriendsList();
				frList.name = "_friends";
				frList.model = FriendsList.MODEL;
				frList.fetch();
				
				PlayerListItem manual = new ManualInvite();
				manual.name = "_manualinvitecaption";
				manual.model = InviteListModel.MODEL;
				
				PlayersInGameScreen fs = new PlayersInGameScreen(new PlayerListItem[] { frList, all, manual }, "_plrsinthegame");
	
				fs.commands.action = "_invite";
				fs.showOnTop = true;
				
				Alerts.addScreen(fs, new InviteHandler(fs));
				Alerts.showScreen(fs, true, 16, true);
			}
		}
		else if(item.name.equals("_invtteamplrs")) {
			PlayerEntry[] seats;
			
			GameBase g = TableManager.getCurrentTable();
			if((seats = g.state.players) != null) {
				GameBase me = TableManager.getCurrentTable();
				for(int i = 0; i < seats.length; i++) {
					// Invites the first seat that is not ours. With no seats, or every seat ours,
					// an invite with an empty name is sent.
					if(seats[i].id.intValue() != me.myPlace) {
						String m = seats[i].channel.name;
				        Requests.sendTeamInvite(m, g.state.tableId);
						return;
					}
				}
			}
	        Requests.sendTeamInvite("", g.state.tableId);
		} else 
		if(item.name.equals("_sitout")) {
			GameBase g = TableManager.getCurrentTable();
			if(g != null) {
				Seat seat = g.getSeat(g.myPlace);
				if(seat != null) {
					// The local seat and the checkbox are toggled before the request goes out.
					// sitOutBox exists only after buildCommands ran for group 2.
					seat.sittingOut = !seat.sittingOut;
					this.sitOutBox.setChecked(!this.sitOutBox.isChecked());
					
					Requests.sendSitOut(g.state.tableId, new Integer(seat.placeNumber), new Boolean(seat.sittingOut));
					// A pending sit-out that was just cancelled needs a repaint.
					if(seat.pendingSitOut && !seat.sittingOut)
						g.screen.refresh();
				}
			}
		} else if(item.name.equals("_addjmbuyin")) {
			GameBase g = TableManager.getCurrentTable();
			if(g != null) {
				g.getSeat(g.myPlace);
				g.refreshBuyIn();
			}
		} else if(item.name.equals("_gameprops")) {
			Screen props = Alerts.getScreen(800);
			((OverlayForm) props).reset();
			Alerts.showScreen(props, false, 16, true);
		}
	}
	
	/**
	 * Returns the first seat that is not ours, or null when there are no seats or none other.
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

	/**
	 * Menu groups 0..3; any other id returns an empty vector. The team invite is offered only when
	 * the stake allows teams and there is no opponent or the opponent's role is not 1.
	 */
	public Vector buildCommands(int id, Object o) {
		Vector v = new Vector();
		Config style = Config.getFont();
		GameBase g = TableManager.getCurrentTable();
		switch(id) {
		
		case 0:
			v.addElement(new MenuItem("_invtplrs", style, (byte) 0));
			if(SettingsReader.isTeamAllowed(g.state.settings)) {
				Seat opp; 
				if((opp = findOpponent(g)) == null || opp.role != 1)
					v.addElement(new MenuItem("_invtteamplrs", style, (byte) 0));
			}
			v.addElement(new MenuItem("_plrsingame", style, (byte) 0));
			break;
	
		case 1:			
			if(g != null && g.isActive()) {
				if(g.canCapitulate()) {
					v.addElement(new MenuItem("_offerdrawn", style, (byte) 0));
					v.addElement(new MenuItem("_capitulate", style, (byte) 0));
				}
			}
			break;
			
		case 2:
			Seat s;
			if(g != null && g.isActive()) {
				s = g.getSeat(g.myPlace);
				if(s != null) {
					this.sitOutBox = new CheckBoxItem("");
					this.sitOutBox.setAlign(6);
					this.sitOutBox.setChecked(s.sittingOut);
					MenuItem sitOut = new MenuItem(this.sitOutBox, "_sitout", style);
					sitOut.closeOnSelect = false;
					v.addElement(sitOut);
				}	
			}
			break;
			
		case 3:
			v.addElement(new MenuItem("_gameprops", style));
			break;
		}
		return v;
	}
}
