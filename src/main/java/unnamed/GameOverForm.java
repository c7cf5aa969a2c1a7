/*
 * Builds the end-of-game dialog entirely in its constructor and lays it out at the end. It holds a
 * headline chosen by endType and the result's points, a winner/loser score table, a match summary
 * and per-game history when results are given, winnings or rating for a local winner, and rating
 * lines for both players. handleCommand closes the form with one of two codes. The results array
 * is read as two entries, indexed by which one holds the winner's name.
 */
package unnamed;

public final class GameOverForm extends FormScreen {

	private BackgammonGame game;
	private Game match;
	private EntryRecord[] results;
	
	protected GameOverForm(int width, int height, BackgammonGame game, String endType, EntryRecord[] results) {
		super(352, 374, "");
		this.game = game;
		this.match = game.board;
		this.results = results;
		this.style = Resources.loadFont(1);
		Viewport.setOffset(-12);

		ItemGroup g = new ItemGroup();
		TextItem ti;

		// construct result message
		String resultText = "";
		String gammonSuffix = "";
		GameBase.logDebug("result = " + this.game.gameResult);
		String stakeType = "";
		if (this.game.state != null)
			stakeType = SettingsReader.getStakeType(this.game.state.settings);
		Player winner = (Player) this.game.gameResult.getWinner();
		Player loser = (Player) this.game.gameResult.getLoser();
		int type = this.game.gameResult.getPoints(); 
		// Points 2 and 3 add the gammon or backgammon suffix; any other value adds none.
		switch(type) {
			case 2:
				gammonSuffix = " " + "_wgammon";
				break;
			
			case 3:
				gammonSuffix = " " + "_wbackgammon";
				break;
			
			default:
				gammonSuffix = "";
		}

		// A null endType or "ordinary" announces the winner. "giveup" says the loser capitulated.
		// "timeout" names the first gameResults entry marked "loose" and then the loser. Any other
		// endType leaves the headline empty.
		if(endType != null && !endType.equals("ordinary")){
			if(endType.equals("giveup")){
				resultText = "\n" + "_gameover" + "!" + "\n" + loser.name + " " + "_capit" + gammonSuffix + "!";

			}else if(endType.equals("timeout")){
				String timeoutText = "\n" + "_timeexp" + " ";
				for(int i = 0; i < this.game.gameResults.length; i++){
					if(this.game.gameResults[i].result.equals("loose")){
						timeoutText += this.game.gameResults[i].name;
						break;
					}
				}
				timeoutText += "\n" + loser.name + " " + "_loose" + " " + gammonSuffix; 
				resultText =  timeoutText;
			}
		}else{
			resultText = "\n" + "_gameover" + "!" + "\n" + winner.name + " " + "_won" + gammonSuffix + "!";
		}
		
		ti = new TextItem(resultText);
		ti.setAlign(3);
		ti.setStyle(this.style);
		g.add(ti);

		// create match info table
		TableCell table = this.createTable(2);
		// insert data
		this.addItem(table, winner.name, this.style, 0, 0, 1063256);
		this.addItem(table, loser.name, this.style, 1, 0, 1063256);
		// lPoints stays 0 for a single game; wPoints is set in both branches.
		int wPoints, lPoints = 0;
		int scoreCount;
		int winnerIndex = 0;
		if(results != null){
			// The winner's column always comes first, so winnerIndex is the index of the winner's entry in
			// results; only two entries are read.
			if(winner.name.equals(results[0].name)){
				winnerIndex = 0;
			}else{
				winnerIndex = 1;
			}
			// The last score entry is the final match score, and both columns use the winner's
			// length. For example, winner scores {1,3,5} against {2,2,4} give 5 - 4.
			scoreCount = results[winnerIndex].scores.length;
			wPoints = results[winnerIndex].scores[scoreCount - 1];
			lPoints = results[1 - winnerIndex].scores[scoreCount - 1];
			
			String msg = new String("" + winner.name + " " + "_winmatch");
			msg = msg + " " + "_winmatchscore" + " ";
			msg = msg + wPoints + " - " + lPoints + "\n";
			game.screen.showMessage(Strings.translate(msg));
		}else{
			// Single-game score is points times cube value; for example, a gammon (2) at cube 4
			// gives 8.
			wPoints = type * this.match.getCubeValue();
		}
		this.addItem(table, "" + wPoints, this.style, 0, 1, 4752036);
		this.addItem(table, "" + lPoints, this.style, 1, 1, 4752036);
		g.add(table);
		
		if(results != null){
			String s = winner.name + " " + "_winmatch";
			s += "!\n";
			ti = new TextItem(s);
			ti.setAlign(3);
			ti.setStyle(this.style);
			g.add(ti);
		}
		
		// winnings or rating change, shown only to the winning local player
		if(this.game.myPlayer != null && winner.name.equalsIgnoreCase(this.game.myPlayer.name)){
			String winText = "";
			// Money stakes show winnings from win[0]; the rake from win[1] appears only when it is
			// nonzero.
			if(stakeType.equals("jagmoney") || stakeType.equals("chips") ){
				winText += "_yourwin: ";
				int[] win = this.game.getWinnings(winner);
				int winnings = win[0];
				int rake = win[1];
				winText += winnings;
				String rakeString = " ";
				if(rake != 0){
					rakeString = " (" + "_rake" + ": " + rake + ") ";
				}
				winText += rakeString; 
				winText += this.game.currency; 
			}					
			if(stakeType.equals("rating")){
				int[] ratings = this.game.getRatingChange(winner);
				winText += ratings[0];
				// "+" is prefixed only to positive changes; a negative change shows its own minus
				// sign and zero shows no sign.
				winText += "(" + (ratings[1] > 0 ? "+" : "") + ratings[1] + ")";
			}
			ti = new TextItem(winText);
			ti.setAlign(3);
			ti.setStyle(this.style);
			g.add(ti);
		}
		
		if(results != null)
			g.add(this.buildHistory(winnerIndex));
		else
			g.addSpacer(0, 0, 0, 15);

		int[] winnerRating;
		int[] loserRating;

		// Both rating lines are added whenever both lookups return non-null, whatever the stake
		// type.
		winnerRating = game.getRatingChange(winner);
		loserRating = game.getRatingChange(loser);
		if(winnerRating != null && loserRating != null){
			StringBuffer ratingBuffer = new StringBuffer();
			ratingBuffer.append("\n" + winner.name + ": " + "R" + ": ");
			ratingBuffer.append(winnerRating[0] + "(" + (winnerRating[1] > 0 ? "+" : "") + winnerRating[1] + ")" + "\n");
			ratingBuffer.append(loser.name + ": " + "R" + ": " + loserRating[0] + "(" + (loserRating[1] > 0 ? "+" : "") + loserRating[1] + ")");
			ti = new TextItem(ratingBuffer.toString());
			ti.setAlign(3);
			ti.setStyle(this.style);
			g.add(ti);
		}
		
		this.attach(g, this.header, 2306, -12, true);
		
		// layout items
		this.layoutItems();
		// update layout
		this.updateLayout();
	}
	
	/**
	 * Action 7 closes with 10001 and action 8 with 10002; any other action is ignored.
	 */
	public final void handleCommand(int action, CommandSet source, CommandSet target) {
		switch(action) {
			case 7: 
				this.closeWith(10001); 
			break;
			
			case 8: 
				this.closeWith(10002); 
			break;
		}
	}
	
	protected final void onResult(int requestId) {
		
	}
	
    protected final void endGame() {
    	this.game.finish(true);
    }
	
	/**
	 * One header row of names followed by one row per score entry, with colors alternating and
	 * starting from 2252158 on the first odd row.
	 */
	private CommandSet buildHistory(int winnerIndex) {
		TableCell t;

		// create match info table
		t = this.createTable(results[0].scores.length + 1);

		// insert data
		// add column names
		this.addItem(t, this.results[winnerIndex].name, this.style, 0, 0, 1063256);
		this.addItem(t, this.results[1 - winnerIndex].name, this.style, 1, 0, 1063256);
		// insert points
		int row = 0;
		for(int i = 0; i < this.results[0].scores.length; i++) {
			row++;
			int color = row % 2 == 0? 4752036 :  2252158;
			this.addItem(t, this.results[winnerIndex].scores[i] + "", this.style, 0, row, color);
			this.addItem(t, this.results[1 - winnerIndex].scores[i] + "", this.style, 1, row, color);
		}
		return t;
	}
	
	/**
	 * Builds a two-column table of the given number of rows, each twice the style height tall.
	 */
	private TableCell createTable(int rows) {
		int[] colInfo = new int[2];
		int[] rowHeight = new int[rows];
		colInfo[0] = -50;
		colInfo[1] = -200;
		for(int i = 0; i < rowHeight.length; i++)
			rowHeight[i] = 2 * this.style.getHeight();
			
		TableCell t = new TableCell(colInfo, rowHeight);
		// decorate table
		t.setHeaderVisible(true);
		t.bgColor = 1063256;
		t.setFrameVisible(false);
		t.setWidth(281);
		t.setAlign(3);
		t.setPadding(0, 15, 0, 15);
		return t;
	}

	/**
	 * Each cell gets its own TextItem in the given style and its own background color at column x,
	 * row y.
	 */
	private static void addItem(TableCell t, String s, Config style, int x, int y, int color) {
		TextItem item = new TextItem(s);
		item.setAlign(3);
		item.setStyle(style);
		t.setCell(item, x, y);
		t.setCellBg(x, y, color);
	}

}
