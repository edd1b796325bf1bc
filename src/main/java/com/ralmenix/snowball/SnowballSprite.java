package com.ralmenix.snowball;

import javax.microedition.lcdui.Image;

/**
 * Moving snowball sprite.
 */
public class SnowballSprite extends Sprite {
	private static final int LEVEL_LIMIT = 3;

	/**
	 * State indicating the snowball is ready to be launched.
	 */
	private static final int STATE_IDLE = 101;
	/**
	 * State set by init() when the snowball is thrown.
	 */
	private static final int STATE_LAUNCHED = 102;
	/**
	 * State set when the flight has ended; the snowball can then hit or be caught.
	 */
	private static final int STATE_LANDED = 103;
	/**
	 * State set while the splat animation plays.
	 */
	private static final int STATE_SPLAT = 104;
	/**
	 * isIdleState() treats these states as idle, but isActive() still counts them as active,
	 * because it excludes only STATE_IDLE and STATE_SPLAT.
	 */
	private static final int STATE_SETTLED = 105;
	private static final int STATE_GONE = 106;
	private static final int STATE_MELT = 107;
	private static final int STATE_REMOVED = 108;

	/**
	 * Frames where snowball is splatting on the ground.
	 */
	private static final int[] SPLAT_FRAMES = {0, 1, 2, 3};
	
	/**Static reference to images loaded from JAR file.*/
	private static Image[] images;
	
	/**Number of frames in each sheet.*/
	private static int[] frameColumns;
	/**Width of each frame indexed by sheet.*/
	private static int[] frameWidths;
	/**Height of each frame indexed by sheet.*/
	private static int[] frameHeights;
	
	/**Boolean indicating if snowball images have been loaded from JAR file.*/
	public static boolean imagesLoaded = false;

	/**Vertical location when snowball is launched.*/
	private int launchY;
	/**Attribute for modeling flight arc. Current vertical velocity.*/
	private int velocityY;
	/**Attribute for modeling flight arc. Horizontal speed.*/
	private int speed;
	/**Attribute for modeling flight arc. Controls height of sprite.*/
	private int lift;
	/**Attribute for modeling flight arc. Controls horizontal distance.*/
	private int travel;
	
	/**Landing place of the flight, used to determine whether an enemy or player can be hit or caught, respectively.*/
	private int trail;
	
	/**Decribes state of sprite. Value is a STATE constant. Certain actions can only be performed in certain states.*/
	private int state;
	/**Throw strength passed to init().*/
	private int power;
	
	/**Direction of travel.*/
	private boolean movingRight;
	
	/**Determines if snowball is moving and needs to be updated in an animation frame.*/
	private boolean active;
	
	/**
	 * Attempts to load images from JAR file.
	 */
	public static void load() throws Throwable {
		// Must finish before any constructor runs, because the constructors pass these static
		// arrays to Sprite. Frame width is sheet width divided by columns, so a 64-pixel sheet
		// with 8 columns gives 8-pixel frames. The error is rethrown so the caller shows the
		// memory form.
		try {
			System.gc();
			images = new Image[2];
			images[0] = Image.createImage("/playerball.png");
			images[1] = Image.createImage("/ballhitnew.png");
	        frameColumns = new int[] {8,4};
	        frameWidths = new int[] {images[0].getWidth()/frameColumns[0], images[1].getWidth()/frameColumns[1] };
	        frameHeights = new int[] { images[0].getHeight(), images[1].getHeight() };
	        
	        imagesLoaded = true;
	        System.gc();
		} catch (Throwable t) {
			t.printStackTrace();
			System.out.println("EXCEPTION IN CREATING SNOWBALL IMAGES");
			RunInfo.markFailed();
			throw t;
		}
	}
	
	/**
	 * Constructor. Creates the snowball hidden and idle.
	 * 
	 * @param canvas Game canvas reference.
	 * @param movingRight Direction of the throw.
	 */
	public SnowballSprite(GameCanvas canvas, boolean movingRight)
		throws Exception
	{
		super(canvas, images, frameWidths, frameHeights, frameColumns);
		setVisible(false);
		setCurrentFrame(0);
		// -1000 keeps the ball off screen. A trail of -1000 is outside every hit and catch window,
		// so a new ball never registers.
		setX(-1000);
		setY(-1000);
		setTrail(-1000);
		setState(STATE_IDLE);
		this.movingRight = movingRight;
		active = false;
	}

	private SnowballSprite(GameCanvas canvas, Image image, int frameWidth, int frameHeight, int columns)
		throws Exception
	{
		super(canvas, image, frameWidth, frameHeight, columns);
		setVisible(false);
		setCurrentFrame(0);
		setX(-1000);
		setY(-1000);
		setTrail(-1000);
		setState(STATE_IDLE);
		active = false;
	}

	/**
	 * Resets the snowball to the sleeping state.
	 */
	public void reset()
	{
		setVisible(false);
		setCurrentFrame(0);
		setX(-1000);
		setY(-1000);
		// Unlike the constructors, this also clears lift and travel.
		setLift(-1000);
		setTravel(-1000);
		setTrail(-1000);
		setState(STATE_IDLE);
		active = false;
	}

	/**Sets the lift.*/
	public void setLift(int lift) {
		this.lift = lift;
	}

	/**Sets the horizontal distance travelled.*/
	public void setTravel(int travel) {
		this.travel = travel;
	}

	/**Modifies current vertical velocity.*/
	public void setVelocityY(int velocityY) {
		this.velocityY = velocityY;
	}

	/**Configures horizontal velocity of the snowball.*/
	public void setSpeed(int speed) {
		this.speed = speed;
	}

	/**Sets the landing place.*/
	public void setTrail(int trail) {
		this.trail = trail;
	}

	/**Accesses the landing place.*/
	public int getTrail() {
		return trail;
	}

	/**
	 * Initial launch of the snowball.
	 * Makes snowball visible and sets initial position and state.
	 * 
	 * @param x Horizontal start position.
	 * @param y Vertical start position.
	 * @param vx Throw strength.
	 */
	public void init(int x, int y, int vx) {
		setVisible(true);
		setAnimated(false);
		setCurrentFrame(0);
		setX(x);
		setY(y);
		launchY = y;
		power = vx;
		setLift(0);
		// For vx = 250 this gives velocityY 10 and speed 25, or -25 when moving left. A left throw
		// starts at travel 1000 and counts down.
		int vy = vx / 25;
		setVelocityY(vy);
		if(movingRight) {
			setTravel(0);
			setSpeed(vx/10);
		} else {
			setTravel(1000);
			setSpeed(-vx/10);
		}
		active = true;
		updateFrame();
		// The state is set after updateFrame(), and trail is cleared, so nothing can hit or catch
		// the ball before it lands.
		setState(STATE_LAUNCHED);
		setTrail(-1000);
	}

	/**
	 * Updates the snowball's position and current frame.
	 * When the flight ends, the ball is made inactive, its landing place is stored
	 * in trail and its state is set to landed.
	 */
	public void move() {
		move(null);
	}
	public void move(EnemySprite es) {
		if(!active) return;

		travel += speed;

		//Update signed vertical velocity
		int avgLift = velocityY;
		// Lift grows by the average of the old and new velocity, using integer division. For
		// example, velocity 10 becomes 7 and lift grows by 8.
		velocityY -= 3;
		avgLift += velocityY;
		avgLift /= 2;

		lift += avgLift;

		updateFrame();

		//Handle end of flight
		updatePosition();
		checkEnd(movingRight);

		if(!active) {
			// Projects the landing place. With travel 900, lift 20, speed 25 and velocityY -5: 500
			// / -5 = -100, so trail is 1000.
			int place = travel - lift * speed / velocityY;
			setTrail(place);
			setState(STATE_LANDED);
		}
	}
	
	/**Determines whether the snowball has finished its trajectory.*/
	public void checkEnd(boolean firedFromLeft) {
		if(firedFromLeft) {
			if (travel > 900 && lift < 30) {
				active = false;
			}
			else if(travel > 900 && y > canvas.getBannerYFor(getX())) {
				active = false;
			} else if(travel > 500 && velocityY < 0 && lift < 30) {
				active = false;
			}
			else if(velocityY < 0 && lift < 30) {
				active = false;
			}
			else if(travel > 1800)
			{
				// A right throw always ends once travel passes 1800.
				active = false;
			}
		} else {
			if(travel < 200 && lift < 60) {
				active = false;
				updatePosition();
			} else if (velocityY < 0 && lift < 60) {
				updatePosition();
				active = false;
			}
		}
	}
	
	/**
	 * Animates the spinning snowball by calculating an appropriate frame index based on distance flown.
	 */
	public void updateFrame() {
		if(!active) return;

		try {
			// Travel bands pick frames 0 to 7. A left throw starts at travel 1000 and so begins on
			// frame 5. Errors from setFrame are ignored.
			if (travel < 100)
				this.setFrame(0);
			else if (travel < 200) 
				this.setFrame(1);
			else if (travel < 400) 
				this.setFrame(2);
			else if (travel < 650) 
				this.setFrame(3);
			else if (travel < 900) 
				this.setFrame(4);
			else if (travel < 1200) 
				this.setFrame(5);
			else if (travel < 1500) 
				this.setFrame(6);
			else
				this.setFrame(7);
		} catch (Exception e) {
		}
	}

	/**
	 * Determines if an enemy was close enough to be hit.
	 * 
	 * @param es Enemy sprite.
	 * @return true if a hit occurred, false otherwise.
	 */
	public boolean canHitEnemy(EnemySprite es) {
		if(es.getState() == EnemySprite.STATE_HIT)
			return false;

		if(getState() != STATE_LANDED) {
			return false;
		}

		// The window is exclusive at both ends, and centres must be at most 8 px apart
		// horizontally.
		if(trail > 1050 && trail < 1450) {
			int distance = Math.abs( (this.getX() + this.getWidth()/2) - es.getX() - es.getWidth()/2 );
			if(distance <= 8) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Determines if an enemy was close enough to be hit at the shorter landing range.
	 * 
	 * @param es Enemy sprite.
	 * @return true if a hit occurred, false otherwise.
	 */
	public boolean canHitEnemyNear(EnemySprite es) {
		if(es.getState() == EnemySprite.STATE_HIT)
			return false;

		if(getState() != STATE_LANDED)
			return false;

		// The window is inclusive at both ends, allowing 9 px.
		if(trail >= 400 && trail <= 700) {
			int distance = Math.abs( (this.getX() + this.getWidth()/2) - es.getX() - es.getWidth()/2 );
			if(distance <= 9) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Determines if an enemy is hit by the snowball while it travels.
	 * On a hit the snowball is set to the landed state with a trail of 0.
	 * 
	 * @param es Enemy ball is being thrown at.
	 * @return true if the enemy has been hit, false otherwise
	 */
	public boolean tryHitEnemy(EnemySprite es) {
		if(es.getState() == EnemySprite.STATE_HIT)
			return false;

		// Does not check the ball's own state. Setting trail to 0 puts the ball outside the catch
		// window, which ends just below 0, and outside both hit windows.
		if (travel >= 1200 && travel <= 1700) {
			int distance = Math.abs( (this.getX()+this.getWidth()/2) - es.getX() - es.getWidth()/2 );
			int vertical = Math.abs( (this.getY()+this.getHeight()/2) - es.getY() - es.getHeight()/2 );
			if(distance <= 9 && vertical < 6) {
				this.setState(STATE_LANDED);
				trail = 0;
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Method that determines if the player can catch the snowball where it is.
	 * 
	 * @param ps Player
	 * @return true if a catch occurred, false otherwise
	 */
	public boolean isCaughtBy(PlayerSprite ps) {
		if(ps.getState() == PlayerSprite.STATE_KNOCKED_DOWN) {
			return false;
		}

		if(getState() != STATE_LANDED) {
			return false;
		}

		//Test trail
		if(trail > -200 && trail < 0) {
			int distance = Math.abs( (this.getX() + this.getWidth()/2) - ps.getX() - ps.getWidth()/2 );
			if(distance <= 12) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Determines if the snowball has landed.
	 * 
	 * @return true if the ball has landed, false otherwise
	 */
	public boolean hasLanded() {
		return getState() == STATE_LANDED;
	}

	/**
	 * Determines if the sprite is in an idle state (awaiting the player to use it).
	 * 
	 * @return true if the state is idle
	 */
	public boolean isIdleState() {
		switch(getState()) {
			case STATE_IDLE:
			case STATE_SPLAT:
			case STATE_SETTLED:
			case STATE_GONE:
			case STATE_MELT:
			case STATE_REMOVED:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Starts splattering animation.
	 */
	public void splat() {
		// A landing beyond 1350 resets the ball without playing the splat animation.
		if(trail > 1350) {
			reset();
		} else {
			this.setCurrentFrame(1);

			//Set up animation
			setSequence(SPLAT_FRAMES);
			setLooping(false);
			setStopAtEnd(true);

			setState(STATE_SPLAT);
		}
	}

	/**
	 * Sets value of state field.
	 */
	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Accesses value of state field.
	 */
	public int getState() {
		return state;
	}
	
	/**
	 * Determines if sprite is currently in any of its 'active' States.
	 * 
	 * @return true if in an active sate, or false otherwise
	 */
	public boolean isActive() {
		return (state != STATE_IDLE && state != STATE_SPLAT);
	}

	private void updatePosition() {
		if(movingRight) {
			// With launchY 100, lift 70 and travel 420, this gives 100 - 20 - 2 = 78. On the left
			// branch, at launch (travel 1000, lift 0) y equals launchY.
			y = launchY - 2*lift/7 - travel/210;
		} else {
			y = launchY - lift/3 + (1000 - travel)/12;
		}
	}

	/**Moves the snowball vertically next to the player sprite.*/
	public void alignToPlayer(boolean enemiesOnTop)
	{
		Sprite player = canvas.getPlayer();

		// With enemies on top, the ball is placed 9 px below the player's top. Otherwise a
		// positive trail puts it at the player's top, and any other trail puts it at the player's
		// bottom edge.
		if(enemiesOnTop)
		{
			y = player.getY() + 9;
		} else
		{
			if(trail > 0)
			{
				y = player.getY();
			} else
			{
				y = player.getY() + player.getHeight();
			}
		}
	}
}
