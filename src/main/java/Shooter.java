/*
 * A vertical scrolling shooter drawn in a 500x500 AWT window. The constructor loads the sprites,
 * resets game state through reload and shows the frame, and main then runs the frame itself as the
 * game loop on a new thread. Every 10 ms the loop scrolls three background layers, moves bullets
 * and enemies held in fixed ring arrays, spawns enemies and a pickup, checks hits, moves the ship
 * from the key flags, and draws into an off-screen image that is then copied to the window. The
 * key listener runs on the event thread and writes the shared keys array; Escape or R calls
 * restart, which stops and joins the loop thread, resets state and starts a new one.
 */
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Random;

import javax.swing.ImageIcon;


public class Shooter extends Frame implements Runnable {
  volatile boolean running = true;
  volatile Thread loop;
  ImageIcon  uzay1,uzay2,uzay3, gemiIcon, dusmanIcon,silahIcon; 
  int hizX = 4, hizY = 4; 
  int uzay1y = -500, uzay2y = -500,uzay3y = -500;
  int uzay1hiz = 2, uzay2hiz = 4, uzay3hiz = 6;
  
  Rectangle gemi;
  Rectangle gemiHitbox = new Rectangle();
  Rectangle dusman[];

  int dusmanSpeed[], dusmanPointer; 
  
  long dusmanTime;
  int mermiX[], mermiY[], mermiPointer = 0;
  long mermiTime;
  int mermiHizi;
  Image img;
  Graphics gr, g;
  boolean keys[] = new boolean[256];
  static Random rand = new Random();
  int score; 
Rectangle silah;

  // Smaller hitbox inside the ship sprite, used for enemy collisions
  public void setGemiHitbox(){ 
    // For the starting 39x32 ship at (230,450) this gives a 27x23 box at (236,459).
    gemiHitbox.x = gemi.x + 6; gemiHitbox.y = gemi.y + 9; 
    gemiHitbox.width = gemi.width -12; gemiHitbox.height = 23; 
  } 
  
  public int atLeastZero(int x){ 
    return x <= 0 ? 0 : x; 
  } 
  
    
  /**
   * Called from the constructor and from restart, always before a loop thread runs. Unused enemies
   * sit at x -100 and unused bullets at x -30, outside the field.
   */
  public void reload(){
	    gemi = new Rectangle(230, 450, 39, 32);   
	    setGemiHitbox();
	    dusman = new Rectangle[25]; 
	    // Starting the timers at -1000 lets the first enemy spawn and the first shot fire at once,
	    // since the current time minus -1000 is far past any delay.
	    dusmanSpeed = new int[dusman.length]; dusmanPointer = 0; dusmanTime = -1000;
	    mermiX = new int[50]; mermiY = new int[mermiX.length]; mermiPointer = 0; mermiTime = -1000;
	    // The minimum number of milliseconds between shots: 300 at start, lowered by pickups to no
	    // less than 75.
	    mermiHizi = 300;
	    silah = new Rectangle(-100, -100, 21, 21);
	    for(int i = 0; i < mermiX.length; i++) mermiX[i] = -30;
	    for(int i = 0; i < mermiY.length; i++) mermiY[i] = -20;
	    for(int i = 0; i < dusman.length; i++) dusman[i] = new Rectangle(-100, -100, 23, 22); 
	    score = 0;
	  } 
	  


  public Shooter(){ 
    setLocation(0,0); 
    setSize(500,500);
		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				System.exit(0);
			}
		});
    uzay1 = new ImageIcon(Shooter.class.getResource("uzay1.gif"));
    uzay2 = new ImageIcon(Shooter.class.getResource("uzay2.gif"));
    uzay3 = new ImageIcon(Shooter.class.getResource("uzay3.gif"));
    gemiIcon = new ImageIcon(Shooter.class.getResource("gemi.gif")); 
    dusmanIcon = new ImageIcon(Shooter.class.getResource("dusman.gif"));
    silahIcon = new ImageIcon(Shooter.class.getResource("silah.gif"));
    reload();
    addKeyListener(new MyKeyListener());
    setVisible(true);
  }
  
  public void restart(){
	  running = false;
	  // If the loop already ended after a crash, join returns at once.
	  try{ if(loop != null) loop.join(); } catch(InterruptedException ex){}
	  running = true;
	  reload();
      (loop = new Thread(this)).start();
  }
  
  public void run(){
    // Stores the thread so restart can join it, including the first thread started by main.
    loop = Thread.currentThread();
    // Wait until the back buffer and the screen graphics are available
    while( running ) { 
      // createImage and getGraphics give null until the frame is displayable, so this retries
      // every 10 ms.
      if( img == null || gr == null || g == null){ 
        if(img == null) { 
          img = createImage(500,500); 
          gr = img.getGraphics(); 
        } 
        if(g == null) 
          g = this.getGraphics(); 
        try{ 
          Thread.sleep(10);    } 
        catch(InterruptedException ex){} 
        continue; 
      } 
      break; 
    } 
    while( running ) { 
      try{ 
        Thread.sleep(10); 
      } 
      catch(InterruptedException ex){}
      // Each offset stays in -500..-1 and its image is drawn at y and y+500, so the window stays
      // covered; layer 1 runs from -500 to 0 in 250 frames.
      uzay1y += uzay1hiz; 
      if (uzay1y >= 0){ 
        uzay1y -= 500; 
      } 
      uzay2y += uzay2hiz; 
      if (uzay2y >= 0){ 
        uzay2y -= 500; 
      }
      uzay3y+=uzay3hiz;
      if(uzay3y >= 0){
    	  uzay3y -= 500;
      }
    
      
      for(int i = 0; i < mermiX.length; i++) 
        if(mermiY[i] > 0) 
            mermiY[i] -= 4; 
          else 
            // Parked at x=-30, so that the dot at x+22 stays off the field too.
            mermiX[i] = -30;
      
      for(int i = 0; i < dusman.length; i++){ 
          if(dusman[i].y < 500) 
            dusman[i].y += dusmanSpeed[i]; 
          else{ 
            dusman[i].x = -100;
        } 
      } 

      long time = System.currentTimeMillis(); 
      // At score 0 the delay is 200 ms plus up to 3199 more; from score 15000 on it is 200 to 399
      // ms.
      if(time - dusmanTime > 200 + rand.nextInt(200 + atLeastZero(3000 - score/5))){
    	dusman[dusmanPointer].x = rand.nextInt(470); 
        dusman[dusmanPointer].y = -50; 
        // This resets any speed-up the slot got further down, so extra speed ends when the slot is
        // reused.
        dusmanSpeed[dusmanPointer] = 2; 
        // The oldest of the 25 slots is overwritten even if that enemy is still on screen.
        dusmanPointer = (dusmanPointer + 1) % dusman.length; 
        dusmanTime = time; 
      } 
      
     
      for (int i = 0; i < dusman.length; i++) { 
        if(dusman[i].intersects(gemiHitbox)){
        	// The break leaves only the enemy loop; the rest of this frame still runs and draws
        	// before the while ends.
        	running = false;
        	break;
        }
        
        for(int j = 0; j < mermiX.length; j++){
        	// Each shot is a pair of dots 22 px apart, and either dot can hit.
        	if(dusman[i].contains(mermiX[j], mermiY[j]) || dusman[i].contains(mermiX[j] + 22, mermiY[j])){
        		dusman[i].x = -100;
        		mermiX[j] = -30;
        		mermiY[j] = -10;
        		// Enemy at y 100 with ship at y 450: 50 - 10 + (100 - 700/10) = 70 points.
        		score+=50-dusman[i].y/10+(100-2*(gemi.y-dusman[i].y)/10);
        	}
        }
      }        
      // Only one pickup exists; catching it cuts the shot interval by 10%, so 300 becomes 270,
      // then 243.
      if(silah.x < 0 && rand.nextDouble() < 0.002){ 
        silah.x = rand.nextInt(470); silah.y = -50; 
      } 
      if(silah.x >= 0) silah.y += 2;
      if(silah.y > 500) silah.x = -100;
      if(gemi.intersects(silah)){
    	  silah.x = -100;
          mermiHizi = (int)(mermiHizi * 0.9); if (mermiHizi < 75) mermiHizi = 75; 
      } 

      if(rand.nextDouble() < 0.00005){ 
        mermiHizi = (int)(mermiHizi * 1.1); if(mermiHizi > 300) mermiHizi = 300; 
      } 
      
      // At score 50000 there is a 50% chance each frame that a random enemy slot gains 1 px per
      // frame.
      if(rand.nextDouble() < (double) score / 100000)
        dusmanSpeed[rand.nextInt(dusmanSpeed.length)]++; 
      
      // Right is checked before left and up before down; the bounds keep the ship inside the
      // 500x500 field.
      if (keys[KeyEvent.VK_RIGHT] && gemi.x + hizX <= 500 - gemi.width) 
        gemi.x += hizX; 
      else if (keys[KeyEvent.VK_LEFT] && gemi.x >= hizX) 
          gemi.x -= hizX;           
      if (keys[KeyEvent.VK_UP] && gemi.y >= hizY) 
          gemi.y -= hizY; 
        else if (keys[KeyEvent.VK_DOWN] && gemi.y + hizY <= 500 - gemi.height) 
          gemi.y += hizY;
      
      
      setGemiHitbox(); 



      // Bullets go into a ring of 50, so the oldest one is reused.
      if (keys[KeyEvent.VK_SPACE] && time - mermiTime > mermiHizi){ 
          mermiX[mermiPointer] = gemi.x + 8; 
          mermiY[mermiPointer] = gemi.y + 10;
          mermiPointer = (mermiPointer + 1) % mermiX.length;
          mermiTime = time; 
        } 
    
      // Layer 3 is drawn after the ship, so it passes over it.
      gr.setColor(Color.black); 
      gr.fillRect(0, 0, 500, 500);
      uzay1.paintIcon(this, gr, 0, uzay1y); 
      uzay1.paintIcon(this, gr, 0, uzay1y + 500);
      uzay2.paintIcon(this, gr, 0, uzay2y); 
      uzay2.paintIcon(this, gr, 0, uzay2y + 500);
      
      gr.setColor(Color.yellow);
      for(int i = 0; i < mermiX.length; i++){ 
        gr.fillRect(mermiX[i],mermiY[i], 1, 2);
        gr.fillRect(mermiX[i] + 22, mermiY[i], 1, 2);
      } 
      
      for(int i = 0; i < dusman.length; i++){ 
        if(dusman[i].x >= 0){ 
          dusmanIcon.paintIcon(this, gr, dusman[i].x, dusman[i].y);
        } 
      } 
      gemiIcon.paintIcon(this, gr, gemi.x, gemi.y); 

      uzay3.paintIcon(this, gr, 0, uzay3y);
      uzay3.paintIcon(this, gr, 0, uzay3y + 500);
      
     
      if(silah.x >= 0) silahIcon.paintIcon(this, gr, silah.x, silah.y);

      
      gr.setColor(Color.white); 
      // Shows 1500/mermiHizi, which is 5 at 300 ms and 20 at 75 ms.
      gr.drawString("Score: " + score + "    Bullet speed:" + (1500/mermiHizi), 10, 485);
      gr.drawString("Restart", 400, 470);gr.drawLine(400, 471, 407, 471);
      g.drawImage(img, 0, 0, null);
    } 
  } 
  
  class MyKeyListener extends KeyAdapter{ 
    public void keyPressed(KeyEvent e){ 
      int key = e.getKeyCode();
      // Key codes outside 0..255 have no slot and are ignored.
      if(key < 0 || key >= keys.length)
    	  return;
      keys[key] = true;

      // Clearing the opposite direction makes the newest press win.
      if(key == KeyEvent.VK_LEFT)
    	  keys[KeyEvent.VK_RIGHT] = false;
      else if(key == KeyEvent.VK_RIGHT)
          keys[KeyEvent.VK_LEFT] = false;
      else if(key == KeyEvent.VK_UP)
    	  keys[KeyEvent.VK_DOWN] = false;
      else if(key == KeyEvent.VK_DOWN)
    	  keys[KeyEvent.VK_UP] = false;
      else if(key == KeyEvent.VK_ESCAPE || key == KeyEvent.VK_R)
    	  restart();
    } 
    
    public void keyReleased(KeyEvent e){ 
      int key = e.getKeyCode();
      if(key < 0 || key >= keys.length)
    	  return;
      keys[key] = false; 
    } 
  } 
  public static void main(String args[])  { 
    new Thread(new Shooter()).start(); 
  } 
}
