package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Board cursor: it tracks the selected point, moves it by mode and phase, and animates a slide
 * while dragging.
 */
public final class CheckerMover {

	private boolean hidden = false;
	boolean dragging = false;
	public int currentPoint;
	private Point target;
	private Point pos;
	Sprite image = null;
	BackgammonGame game;
	Slide animX = null;
	private int mode;
	private int dest;
	private Slide animY = null;

	
	CheckerMover(BackgammonGame game) {
		this.game = game;
	}
	
	/**
	 * The old region is repainted before pos moves so the previous image is erased, then the new
	 * region is repainted.
	 */
	final void setPoint(int p) {
		this.currentPoint = p;
		if(this.pos != null)
			this.game.screen.repaintRegion(this.pos.x, this.pos.y, this.image.getWidth(), this.image.getHeight());
		this.pos = this.pointCoords(p);
		this.game.screen.repaintRegion(this.pos.x, this.pos.y, this.image.getWidth(), this.image.getHeight());
	}
	
	final void hide() {
		this.hidden = true;
		if(this.pos != null)
			this.game.screen.repaintRegion(this.pos.x, this.pos.y, this.image.getWidth(), this.image.getHeight());
	}

	final void show() {
		this.hidden = false;
		if(this.pos != null)
			this.game.screen.repaintRegion(this.pos.x, this.pos.y, this.image.getWidth(), this.image.getHeight());
	}
	
	final void select(int mode, int time) {
		this.game.screen.repaintRegion(this.pos.x, this.pos.y, this.image.getWidth(), this.image.getHeight());
		Game board = this.game.board;
		GameBoardCanvas canvas = (GameBoardCanvas)this.game.screen;
		int dst;

		// a running slide moves the cursor along its animation instead
		if((board.getPhase() == 4 || (board.getPhase() == 2 && this.game.isAutoMoveActive())) &&
				this.animX != null) {
			this.target = Point.create(animX.getValue(), animY.getValue());
			this.pos = target;
			this.game.screen.repaintRegion(this.pos.x, this.pos.y, this.image.getWidth(), this.image.getHeight());
			if(!animX.step(time) & !animY.step(time)) {
				this.animX = null;
				this.animY = null;
			}
			return;
		}
		
		// Mode -1 only advances a running slide.
		if(mode == -1)
			return;
		
		this.mode = mode;
		int cp = this.currentPoint;
		int waBar, wbBar;
		byte sb;
		Game board1 = this.game.board;
		Board bs = board1.getBoard();
		GameBoardCanvas canvas1 = (GameBoardCanvas)this.game.screen;
		int wbCount = bs.getHomeCountB();
		int waCount = bs.getHomeCountA();
		waBar = bs.getBarCountA();
		wbBar = bs.getBarCountB();
		sb = board1.getSideToMove();
		
		int p = cp;
		switch(board1.getPhase()) {
		// In the placement phase the lower (0..11) and upper (12..23) halves count in opposite
		// directions, so modes 1 and 3 swap countPathA and countPathB between halves. A point
		// outside 0..23 stays put.
		case 1:
			if(cp >= 12 && cp <= 23)
				
				switch(this.mode) {
				case 0:
				case 2: 
					p = this.pickPoint(cp, sb);
				break;
				
				case 1: 
					p = bs.countPathB(canvas1.boardFlipped, cp, sb);
				break;

				case 3: 
					p = bs.countPathA(canvas1.boardFlipped, cp, sb);
				break;
				}
			else if(cp <= 11)
				
				switch(this.mode) {
				case 0:
				case 2: 
					p = this.pickPoint(cp, sb);
				break;
				
				case 1: 
					p = bs.countPathA(canvas1.boardFlipped, cp, sb);
				break;

				case 3: 
					p = bs.countPathB(canvas1.boardFlipped, cp, sb);
				break;
				}
		break;

		// In the move phase, destinations are die values looked up by range. The bar and home
		// indexes jump to the first die value in the opposite range, or to -1 when none lies
		// there.
		case 2:
			if(cp >= 12 && cp <= 23) {
				
				switch(this.mode) {
					case 0:
						if(!canvas1.boardFlipped && sb == 1)
							if(this.containsPoint(wbCount))
								p = wbCount;
							else
								p = bs.countPointsB(false, cp);
						else
							p = bs.countPointsB(false, cp);
					break;
					
					case 1: 
						p = bs.countPointsB(canvas1.boardFlipped, cp);
					break;
					
					case 2: 
						if(canvas1.boardFlipped && sb == 1)
							if(this.containsPoint(wbCount))
								p = wbCount;
							else {
								dst = this.findPointInRange(0, 11);
								if(dst != -1)
									p = dst;
								else
									p = bs.countPointsA(false, cp);
							}
						else {
							dst = this.findPointInRange(0, 11);
							if(dst != -1)
								p = dst;
							else
								p = bs.countPointsA(false, cp);
						}
						break;
					
					case 3: 
						p = bs.countPointsA(canvas1.boardFlipped, cp);
					break;
				}
			} else if(cp == waBar){
				
				switch(this.mode) {
					case 0:
					case 1: 
					case 2: 
					case 3: 
						p = this.findPointInRange(18, 23);
					break;
				}
				
			} else if(cp == wbBar) {
				
				switch(this.mode) {
					case 0:
					case 1: 
					case 2: 
					case 3: 
						p = this.findPointInRange(0, 5);
					break;
				}
				
			} else if(cp <= 11 && cp >= 0) {

				switch(this.mode) {
					case 0:
						if(canvas1.boardFlipped && sb == 0)
							if(this.containsPoint(waCount))
								p = waCount;
							else {
								dst = this.findPointInRange(12, 23);
								if(dst != -1)
									p = dst;
								else
									p = bs.countPointsA(false, cp);
							}
						else {
							dst = this.findPointInRange(12, 23);
							if(dst != -1)
								p = dst;
							else
								p = bs.countPointsA(false, cp);
						}
					break;

					case 1: 
						p = bs.countPointsA(canvas1.boardFlipped, cp);
					break;

					case 2: 
						if(!canvas1.boardFlipped && sb == 0)
							if(this.containsPoint(waCount))
								p = waCount;
							else
								p = bs.countPointsB(false, cp);
						else
							p = bs.countPointsB(false, cp);
					break;

					case 3: 
						p = bs.countPointsB(canvas1.boardFlipped, cp);
					break;
				}
			} else if(cp == waCount){
				
				switch(this.mode) {
					case 0:
					case 1: 
					case 2: 
					case 3: 
						p = this.findPointInRange(0, 11);
					break;
				}
				
			}else if(cp == wbCount) {
				
				switch(this.mode) {
					case 0:
					case 1: 
					case 2: 
					case 3: 
						p = this.findPointInRange(12, 23);
					break;
				}
			}
			break;
			
		// Phase 6 keeps the cursor where it is.
		case 6:
			p = cp;
			break;
		}
		this.dest = p;
		if(board.getPhase() == 2) {
			canvas.highlightDice2(this.dest);
		}
		this.target = this.pointCoords(this.dest);
		this.pos = this.target;
		this.game.screen.repaintRegion(this.pos.x, this.pos.y, this.image.getWidth(), this.image.getHeight());
		this.currentPoint = this.dest;
	}

	final void startSlide(int p) {
		if(this.dragging) {
			Point startAt = this.pointCoords(p);
			
			int l = this.pos.x;
			int r = startAt.x;
			
			int t = this.pos.y;
			int b = startAt.y;
			
			// Duration is the square root of |dx| + |dy|, scaled by 800/352. For example, dx 30
			// and dy 19 give sqrt(49) = 7, and 7*800/352 = 15.
			int length = (int) Math.sqrt(Math.abs(r - l) + Math.abs(b - t)) * 800 / 352;
			animX = new Slide();
			animX.start(2, l, r, length);
			animY = new Slide();
			animY.start(2, t, b, length);
		}
	}

	final void stopSlide() {
		this.dragging = false;
		this.animX = null;
		this.animY = null;
	}
	
	/**
	 * Scans the opposite half, starting next to the current quarter, for the first point holding
	 * side's checkers: 0..5 scans 23 down to 12, 6..11 scans 12..23, 12..17 scans 11 down to 0,
	 * and 18..23 scans 0..11. If none is found it returns currentPoint.
	 */
	private int pickPoint(int currentPoint, int side) {
		Board bs = this.game.board.getBoard();
		int i, end;
		int di = 1;
		byte board[];
		
		i = 0;
		end = 11;
		di = 1;
		
		if(currentPoint >= 0 && currentPoint <= 11) {
			if(currentPoint >= 0 && currentPoint <= 5) {
				i = 23;
				end = 12;
				di = -1;
			}
			else {
				i = 12;
				end = 23;
			}
			 
		} else if(currentPoint >= 12 && currentPoint <=23) {
			if(currentPoint >= 12 && currentPoint <= 17) {
				i = 11;
				end = 0;
				di = -1;
			}
			else {
				i = 0;
				end = 11;
			}
		}
		
		board = bs.getCheckerState();
		while(i != end + di && Board.getPointIfOwner(board, i, side) == 0)
			i += di;
		
		// When nothing was found, i has stepped past end by di, which fails the test.
		if(di == 1)
			 end = i <= end ? i : currentPoint;
		else
			 end = i >= end ? i : currentPoint;

		return end;
	}
	
	private boolean containsPoint(int p) {
		Game g = this.game.board;
		Board bs = g.getBoard();
		int[] dice = bs.getAvailableDice();
		for(int i = 0; i < dice.length; i++) {
			if(dice[i] == p)
				return true;
		}
		return false;
	}
	
	/**
	 * Returns the first target point within [min, max], or -1.
	 */
	private int findPointInRange(int min, int max) {
		Game g = this.game.board;
		Board bs = g.getBoard();
		int[] dice = bs.getAvailableDice();
		for(int i = 0; i < dice.length; i++) {
			if(dice[i] >= min && dice[i] <= max)
				return dice[i];
		}
		return -1;
	}

	private Point pointCoords(int p) {
		Point c;
		int headHeight = 0;
		GameBoardCanvas canvas = (GameBoardCanvas)this.game.screen;
		c = canvas.getDicePosition(p);
		Board bs = this.game.board.getBoard();
		int h0 = BoardState.getPointLow(bs.getCheckerState(), p);

		headHeight = 1;
		// Shrinks the stacking step until h0+1 checkers fit in 224 minus one image height. For
		// example, with image height 24 and h0 4, 10*(24-hh) must not exceed 200, so headHeight
		// stops at 4.
		while(224 - GameBoardCanvas.diceImage.getHeight() < ((GameBoardCanvas.diceImage.getHeight() - headHeight) * (h0 + 1)) << 1)
			headHeight++;

		// Outside phases 2..4 the cursor sits one step lower in the stack.
		int offset = 0;
		switch(this.game.board.getPhase()) {
			case 2:
			case 3:
			case 4:
				offset = 0;
				break;
				
			default:
				offset = -1;
		}
		
		// A flipped board mirrors points as 23-p and swaps the two bar indexes; h0 was already
		// read from the unflipped point.
		if(canvas.boardFlipped) {
			if(p >= 0 && p <= 23)
				p = 23 - p;
			else
				if(p == bs.getBarCountA())
					p = bs.getBarCountB();
				else if(p == bs.getBarCountB())
					p = bs.getBarCountA();
		}
		
		if(p >= 0 && p <= 11 || p == bs.getBarCountA())
			c.y -= (h0 + offset) * (GameBoardCanvas.diceImage.getHeight() - headHeight);
		if(p >= 12 && p <= 23 || p == bs.getBarCountB())
			c.y += (h0 + offset) * (GameBoardCanvas.diceImage.getHeight() - headHeight);
		return c;
	}

	/**
	 * If countCheckers reports any for side, only the bar index side + getBarCountA() is accepted.
	 * Home indexes are never accepted. Otherwise only a point holding side's checkers is accepted.
	 */
	final boolean canLand(int p, Board bs) {
		byte side = this.game.board.getSideToMove();
		if(bs.countCheckers(bs.getCheckerState(), side) > 0) {
			if(p == side + bs.getBarCountA()) {
				return true;
			} else {
				return false;
			}
		} else if(p == bs.getHomeCountA() || p == bs.getHomeCountB()) {
			return false;
		} else if(Board.getPointIfOwner(bs.getCheckerState(), p, side) > 0) {
			return true;
		} else 
			return false;
	}

	/**
	 * Draws only in phases 1, 2 and 4: phase 1 uses state 0 frame 3, the others use the side to
	 * move with frame 1.
	 */
	final void paint(Graphics g){
		if(!this.hidden && this.pos != null &&
			Clip.intersects(g, new Rect(this.pos.x, this.pos.y, this.image.getWidth(), this.image.getHeight()))) {
			
			switch(this.game.board.getPhase()) {
			case 1:
				image.setState(0);
				image.setFrame(3);
				image.draw(g, this.pos.x, this.pos.y);
				break;
	
			case 2:
			case 4:
				this.image.setState(this.game.board.getSideToMove());
				this.image.setFrame(1);
				this.image.draw(g, this.pos.x, this.pos.y);
				break;
			}
		}
	}
}
