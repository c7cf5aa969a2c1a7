/*
 * A selection cursor for a backgammon board: it picks a board index, turns it into screen pixels
 * and repaints both the region it leaves and the region it enters. select() is the main entry. It
 * reads the game phase, a direction mode, the side to move and whether the board is flipped, then
 * asks the board for occupied or reachable points. pointCoords() then lifts the cursor along that
 * point's checker stack. startSlide() creates the paired X/Y animations only while dragging; later
 * select() calls in phase 4, or in phase 2 under auto-move, advance them until both finish. image
 * must be assigned before setPoint, select or paint run, since each reads its size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CheckerMover {

	/**
	 * While true, paint draws nothing; hide and show repaint the current region so the change
	 * takes effect on screen.
	 */
	private boolean hidden = false;
	/**
	 * startSlide creates animations only while this is true, and stopSlide clears it together with
	 * both animations.
	 */
	boolean dragging = false;
	/**
	 * Board index the cursor sits on; select reads it as the starting point and writes the chosen
	 * destination back into it.
	 */
	public int currentPoint;
	private Point target;
	/**
	 * Top-left pixel of the sprite, null until the first setPoint; hide, show and paint test for
	 * null before using it.
	 */
	private Point pos;
	Sprite image = null;
	BackgammonGame game;
	/**
	 * Set together with animY by startSlide and cleared together; select tests only this one to
	 * decide whether a slide is running.
	 */
	Slide animX = null;
	private int mode;
	private int dest;
	private Slide animY = null;

	
	CheckerMover(BackgammonGame game) {
		this.game = game;
	}
	
	/**
	 * Repaints the old rectangle before moving so the previous image gets erased, then repaints
	 * the new one.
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
	
	/**
	 * mode values 0 to 3 pick a direction or jump, and -1 requests no move; time is handed to the
	 * slide steps.
	 */
	final void select(int mode, int time) {
		this.game.screen.repaintRegion(this.pos.x, this.pos.y, this.image.getWidth(), this.image.getHeight());
		Game board = this.game.board;
		GameBoardCanvas canvas = (GameBoardCanvas)this.game.screen;
		int found;

		// a running slide moves the cursor along its animation instead
		if((board.getPhase() == 4 || (board.getPhase() == 2 && this.game.isAutoMoveActive())) &&
				this.animX != null) {
			this.target = Point.create(animX.getValue(), animY.getValue());
			this.pos = target;
			this.game.screen.repaintRegion(this.pos.x, this.pos.y, this.image.getWidth(), this.image.getHeight());
			// The non-short-circuit & makes both axes step on every call, so the animations are
			// dropped only once both steps return false.
			if(!animX.step(time) & !animY.step(time)) {
				this.animX = null;
				this.animY = null;
			}
			return;
		}
		
		// The first repaint has already happened; with mode -1 the cursor keeps its point.
		if(mode == -1)
			return;
		
		this.mode = mode;
		int current = this.currentPoint;
		int barA, barB;
		byte side;
		Board bs = board.getBoard();
		int homeB = bs.getOffIndexB();
		int homeA = bs.getOffIndexA();
		barA = bs.getBarIndexA();
		barB = bs.getBarIndexB();
		side = board.getSideToMove();
		
		int p = current;
		switch(board.getPhase()) {
		// In the placement phase the lower (0..11) and upper (12..23) halves count in opposite
		// directions, so modes 1 and 3 swap stepOccupiedA and stepOccupiedB between halves. A point
		// outside 0..23 stays put.
		case 1:
			if(current >= 12 && current <= 23)
				
				switch(this.mode) {
				case 0:
				case 2: 
					p = this.pickPoint(current, side);
				break;
				
				case 1: 
					p = bs.stepOccupiedB(canvas.boardFlipped, current, side);
				break;

				case 3: 
					p = bs.stepOccupiedA(canvas.boardFlipped, current, side);
				break;
				}
			else if(current <= 11)
				
				switch(this.mode) {
				case 0:
				case 2: 
					p = this.pickPoint(current, side);
				break;
				
				case 1: 
					p = bs.stepOccupiedA(canvas.boardFlipped, current, side);
				break;

				case 3: 
					p = bs.stepOccupiedB(canvas.boardFlipped, current, side);
				break;
				}
		break;

		// Movement phase: modes 0 and 2 may jump to the bear-off index or across the board, and
		// modes 1 and 3 step through reachable points in the flip-aware direction.
		case 2:
			if(current >= 12 && current <= 23) {
				
				switch(this.mode) {
					case 0:
						// Bearing off to homeB is offered this way only on an unflipped board for
						// side 1, and only when homeB is among the reachable squares.
						if(!canvas.boardFlipped && side == 1)
							if(this.containsPoint(homeB))
								p = homeB;
							else
								p = bs.stepReachableB(false, current);
						else
							p = bs.stepReachableB(false, current);
					break;
					
					case 1: 
						p = bs.stepReachableB(canvas.boardFlipped, current);
					break;
					
					case 2: 
						if(canvas.boardFlipped && side == 1)
							if(this.containsPoint(homeB))
								p = homeB;
							else {
								found = this.findPointInRange(0, 11);
								if(found != -1)
									p = found;
								else
									p = bs.stepReachableA(false, current);
							}
						else {
							found = this.findPointInRange(0, 11);
							if(found != -1)
								p = found;
							else
								p = bs.stepReachableA(false, current);
						}
						break;
					
					case 3: 
						p = bs.stepReachableA(canvas.boardFlipped, current);
					break;
				}
			} else if(current == barA){
				
				switch(this.mode) {
					case 0:
					case 1: 
					case 2: 
					case 3: 
						p = this.findPointInRange(18, 23);
					break;
				}
				
			} else if(current == barB) {
				
				switch(this.mode) {
					case 0:
					case 1: 
					case 2: 
					case 3: 
						p = this.findPointInRange(0, 5);
					break;
				}
				
			} else if(current <= 11 && current >= 0) {

				switch(this.mode) {
					case 0:
						if(canvas.boardFlipped && side == 0)
							if(this.containsPoint(homeA))
								p = homeA;
							else {
								found = this.findPointInRange(12, 23);
								if(found != -1)
									p = found;
								else
									p = bs.stepReachableA(false, current);
							}
						else {
							found = this.findPointInRange(12, 23);
							if(found != -1)
								p = found;
							else
								p = bs.stepReachableA(false, current);
						}
					break;

					case 1: 
						p = bs.stepReachableA(canvas.boardFlipped, current);
					break;

					case 2: 
						if(!canvas.boardFlipped && side == 0)
							if(this.containsPoint(homeA))
								p = homeA;
							else
								p = bs.stepReachableB(false, current);
						else
							p = bs.stepReachableB(false, current);
					break;

					case 3: 
						p = bs.stepReachableB(canvas.boardFlipped, current);
					break;
				}
			} else if(current == homeA){
				
				switch(this.mode) {
					case 0:
					case 1: 
					case 2: 
					case 3: 
						p = this.findPointInRange(0, 11);
					break;
				}
				
			}else if(current == homeB) {
				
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
			
		// Phases without a case here keep the cursor on its current point.
		case 6:
			p = current;
			break;
		}
		this.dest = p;
		if(board.getPhase() == 2) {
			// In the movement phase the dice that lead to the chosen destination are highlighted.
			canvas.highlightDice(this.dest);
		}
		this.target = this.pointCoords(this.dest);
		this.pos = this.target;
		this.game.screen.repaintRegion(this.pos.x, this.pos.y, this.image.getWidth(), this.image.getHeight());
		this.currentPoint = this.dest;
	}

	final void startSlide(int p) {
		if(this.dragging) {
			Point end = this.pointCoords(p);
			
			int fromX = this.pos.x;
			int toX = end.x;
			
			int fromY = this.pos.y;
			int toY = end.y;
			
			// The cast truncates the square root before scaling. For example, dx 100 and dy 44
			// give sqrt(144) = 12, and 12*800/352 = 27.
			int duration = (int) Math.sqrt(Math.abs(toX - fromX) + Math.abs(toY - fromY)) * 800 / 352;
			animX = new Slide();
			animX.start(2, fromX, toX, duration);
			animY = new Slide();
			animY.start(2, fromY, toY, duration);
		}
	}

	final void stopSlide() {
		this.dragging = false;
		this.animX = null;
		this.animY = null;
	}
	
	/**
	 * Scans the opposite half for the first point holding side's checkers: from 0..5 it scans 23
	 * down to 12, from 6..11 it scans 12 up to 23, from 12..17 it scans 11 down to 0, and from
	 * 18..23 it scans 0 up to 11. For example, from point 3 with side's checkers on 20 and 15, it
	 * returns 20.
	 */
	private int pickPoint(int currentPoint, int side) {
		Board bs = this.game.board.getBoard();
		int i, end;
		int step = 1;
		byte checkers[];
		
		i = 0;
		end = 11;
		step = 1;
		
		if(currentPoint >= 0 && currentPoint <= 11) {
			if(currentPoint >= 0 && currentPoint <= 5) {
				i = 23;
				end = 12;
				step = -1;
			}
			else {
				i = 12;
				end = 23;
			}
			 
		} else if(currentPoint >= 12 && currentPoint <=23) {
			if(currentPoint >= 12 && currentPoint <= 17) {
				i = 11;
				end = 0;
				step = -1;
			}
			else {
				i = 0;
				end = 11;
			}
		}
		
		checkers = bs.getCheckerState();
		while(i != end + step && Board.getPointIfOwner(checkers, i, side) == 0)
			i += step;
		
		// When nothing was found, i has stepped past end by step, which fails the test.
		if(step == 1)
			 end = i <= end ? i : currentPoint;
		else
			 end = i >= end ? i : currentPoint;

		return end;
	}
	
	/**
	 * Linear search of the board's reachable squares for an exact index.
	 */
	private boolean containsPoint(int p) {
		Game g = this.game.board;
		Board bs = g.getBoard();
		int[] targets = bs.getReachableSquares();
		for(int i = 0; i < targets.length; i++) {
			if(targets[i] == p)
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
		int[] targets = bs.getReachableSquares();
		for(int i = 0; i < targets.length; i++) {
			if(targets[i] >= min && targets[i] <= max)
				return targets[i];
		}
		return -1;
	}

	/**
	 * Starts from the canvas position of the point and moves along the stack, upward for 0..11 and
	 * bar A and downward for 12..23 and bar B. For example, count 3, height 24, overlap 1 and
	 * offset 0 shift it by 69 pixels.
	 */
	private Point pointCoords(int p) {
		Point coords;
		int overlap = 0;
		GameBoardCanvas canvas = (GameBoardCanvas)this.game.screen;
		coords = canvas.getPointPosition(p);
		Board bs = this.game.board.getBoard();
		int count = BoardState.getPointLow(bs.getCheckerState(), p);

		overlap = 1;
		// Shrinks the stacking step until count+1 checkers fit in 224 minus one image height. For
		// example, with image height 24 and count 4, 10*(24-overlap) must not exceed 200, so overlap
		// stops at 4.
		while(224 - GameBoardCanvas.checkerImage.getHeight() < ((GameBoardCanvas.checkerImage.getHeight() - overlap) * (count + 1)) << 1)
			overlap++;

		int offset = 0;
		// Phases 2 to 4 place the cursor count slots along the stack; other phases place it one
		// slot less.
		switch(this.game.board.getPhase()) {
			case 2:
			case 3:
			case 4:
				offset = 0;
				break;
				
			default:
				offset = -1;
		}
		
		// A flipped board mirrors points as 23-p and swaps the two bar indexes; count was already
		// read from the unflipped point.
		if(canvas.boardFlipped) {
			if(p >= 0 && p <= 23)
				p = 23 - p;
			else
				if(p == bs.getBarIndexA())
					p = bs.getBarIndexB();
				else if(p == bs.getBarIndexB())
					p = bs.getBarIndexA();
		}
		
		if(p >= 0 && p <= 11 || p == bs.getBarIndexA())
			coords.y -= (count + offset) * (GameBoardCanvas.checkerImage.getHeight() - overlap);
		if(p >= 12 && p <= 23 || p == bs.getBarIndexB())
			coords.y += (count + offset) * (GameBoardCanvas.checkerImage.getHeight() - overlap);
		return coords;
	}

	/**
	 * If countOnBar reports any for side, only the bar index side + getBarIndexA() is accepted.
	 * Home indexes are never accepted. Otherwise only a point holding side's checkers is accepted.
	 */
	final boolean canLand(int p, Board bs) {
		byte side = this.game.board.getSideToMove();
		if(bs.countOnBar(bs.getCheckerState(), side) > 0) {
			if(p == side + bs.getBarIndexA()) {
				return true;
			} else {
				return false;
			}
		} else if(p == bs.getOffIndexA() || p == bs.getOffIndexB()) {
			return false;
		} else if(Board.getPointIfOwner(bs.getCheckerState(), p, side) > 0) {
			return true;
		} else 
			return false;
	}

	/**
	 * Phase 1 draws state 0 frame 3, phases 2 and 4 draw frame 1 in the state of the side to move,
	 * and other phases draw nothing.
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
