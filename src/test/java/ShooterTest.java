/*
 * Drives a live Shooter game from JUnit. Each test starts the game on its own thread and waits for
 * the first frame. It then sets game fields or feeds key events straight to the window's key
 * listener, and checks the shared state by polling with waitFor or by sleeping for several frames.
 * stop clears running, joins the loop and disposes the window.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Each test runs a real Shooter window (it needs a display: run under xvfb-run) with its loop started as main starts it.
public class ShooterTest {
  Shooter game;

  @Before public void start(){
    game = new Shooter();
    new Thread(game).start();
    // Waits until drawing has begun and enemy 0 has been placed, so each test starts from a set-up
    // game.
    waitFor(() -> game.g != null && game.dusman[0].x >= 0);
  }

  @After public void stop() throws InterruptedException {
    game.running = false;
    game.loop.join(1000);
    game.dispose();
  }

  static void waitFor(BooleanSupplier done){
    long end = System.currentTimeMillis() + 5000;
    while(!done.getAsBoolean()){
      // Checks every 5 ms and fails with "timed out" once 5 seconds pass without the condition
      // holding.
      assertTrue("timed out", System.currentTimeMillis() < end);
      sleep(5);
    }
  }

  static void sleep(int ms){
    try{ Thread.sleep(ms); } catch(InterruptedException ex){ throw new RuntimeException(ex); }
  }

  void key(int code, boolean pressed){
    // Calling the first listener directly runs the handler on the test thread, so its effects are
    // already visible when key returns.
    KeyEvent e = new KeyEvent(game, pressed ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED, 0, 0, code, KeyEvent.CHAR_UNDEFINED);
    if(pressed) game.getKeyListeners()[0].keyPressed(e); else game.getKeyListeners()[0].keyReleased(e);
  }

  // No new spawns, every enemy parked, and enemy 0 standing still where the test puts it.
  Rectangle onlyEnemyAt(int x, int y){
    game.dusmanTime = Long.MAX_VALUE;
    for(Rectangle d : game.dusman) d.setLocation(-100, 600);
    game.dusmanSpeed[0] = 0;
    game.dusman[0].setLocation(x, y);
    return game.dusman[0];
  }

  @Test public void startScrollsLayersDropsFirstEnemyAndDrawsHud(){
    sleep(200);
    boolean layersAt246 = false;
    // Layers move 2, 4 and 6 pixels per frame from -500, and frames is recovered from layer 1. The
    // loop retries because the game thread may be between layer updates. For example, uzay1y -480
    // gives 10 frames, so uzay2y must be -460 and uzay3y -440.
    for(int i = 0; i < 20 && !layersAt246; i++, sleep(3)){
      int frames = (game.uzay1y + 500) / 2;
      layersAt246 = frames > 0 && game.uzay2y + 500 == 4 * frames % 500 && game.uzay3y + 500 == 6 * frames % 500;
    }
    assertTrue(layersAt246);
    Rectangle first = game.dusman[0];
    // The first enemy starts at y -50 and moves 2 per frame, so its offset stays even.
    assertTrue(first.y > -50 && (first.y + 50) % 2 == 0);
    int white = 0;
    // HUD text must show up as white pixels in the back-buffer strip x 10–199, y 472–486.
    for(int x = 10; x < 200; x++) for(int y = 472; y < 487; y++)
      if(((BufferedImage) game.img).getRGB(x, y) == 0xffffffff) white++;
    assertTrue(white > 20);
  }

  @Test public void arrowsMoveShipInsideAreaAndLatestKeyWins(){
    onlyEnemyAt(-100, 600);
    key(KeyEvent.VK_RIGHT, true);
    waitFor(() -> game.gemi.x > 230);
    key(KeyEvent.VK_LEFT, true);
    // Pressing and releasing the unrelated key code 300 must not stop the held left movement.
    key(300, true);
    key(300, false);
    waitFor(() -> game.gemi.x == 2);
    key(KeyEvent.VK_DOWN, true);
    waitFor(() -> game.gemi.y == 466);
    sleep(100);
    // After 100 ms more, the ship is still clamped at (2, 466).
    assertEquals(new Rectangle(2, 466, 39, 32), game.gemi);
  }

  @Test public void spaceFiresDotPairsAtTheGapAndParksThemAtTheTop(){
    onlyEnemyAt(-100, 600);
    key(KeyEvent.VK_SPACE, true);
    sleep(700);
    key(KeyEvent.VK_SPACE, false);
    int fired = 0;
    for(int i = 0; i < game.mermiX.length; i++)
      if(game.mermiY[i] > 0){ fired++; assertEquals(game.gemi.x + 8, game.mermiX[i]); }
    // The two-to-four range allows for timing slack in the 700 ms hold.
    assertTrue("fired " + fired, fired >= 2 && fired <= 4);
    waitFor(() -> { for(int x : game.mermiX) if(x != -30) return false; return true; });
  }

  @Test public void rightDotInsideEnemyRemovesBothAndScores(){
    Rectangle enemy = onlyEnemyAt(230 + 30, 300);
    key(KeyEvent.VK_SPACE, true);
    waitFor(() -> game.mermiPointer == 1);
    key(KeyEvent.VK_SPACE, false);
    waitFor(() -> game.score > 0);
    // The vertical gap is 450 - 300 = 150, so the score is 50 - 30 + (100 - 300/10) = 20 + 70 =
    // 90.
    assertEquals(50 - 30 + (100 - 2 * (450 - 300) / 10), game.score);
    assertEquals(-100, enemy.x);
    assertEquals(-30, game.mermiX[0]);
    assertEquals(-10, game.mermiY[0]);
    Rectangle atLeftEdge = game.dusman[1];
    // An enemy at x 0 near the parked dots must stay put and add no score.
    atLeftEdge.setLocation(0, -20);
    sleep(100);
    assertEquals(0, atLeftEdge.x);
    assertEquals(50 - 30 + (100 - 2 * (450 - 300) / 10), game.score);
  }

  @Test public void pickupAtLeftEdgeFallsOnShipAndCutsGapDownToFloor(){
    onlyEnemyAt(-100, 600);
    game.gemi.x = 0;
    game.silah.setLocation(0, 400);
    // The pickup falling onto the ship at x 0 lowers mermiHizi by 30, from 300 to 270.
    waitFor(() -> game.mermiHizi == 270);
    assertEquals(-100, game.silah.x);
    game.mermiHizi = 80;
    game.silah.setLocation(0, 440);
    // From 80, a cut of 30 would go below 75, so it stops at 75.
    waitFor(() -> game.mermiHizi == 75);
  }

  @Test public void enemyEndsGameOnlyOnInnerHitbox() throws InterruptedException {
    // At x 263 on the ship's row the loop stays alive, while at 262 it ends.
    Rectangle enemy = onlyEnemyAt(230 + 33, 450);
    sleep(100);
    assertTrue(game.loop.isAlive());
    enemy.x = 230 + 32;
    game.loop.join(1000);
    assertFalse(game.running || game.loop.isAlive());
  }

  @Test public void rAfterGameOverStartsANewGame() throws InterruptedException {
    onlyEnemyAt(240, 460);
    game.loop.join(1000);
    // R after the loop has ended must start frames again, which layer 1 moving shows.
    key(KeyEvent.VK_R, true);
    int layer = game.uzay1y;
    waitFor(() -> game.uzay1y != layer);
    assertEquals(new Rectangle(230, 450, 39, 32), game.gemi);
    assertTrue(game.running && game.score == 0);
  }

  @Test public void rAndEscapeMidGameResetAndLeaveOneLoop(){
    game.score = 500;
    game.mermiHizi = 150;
    game.gemi.x = 100;
    game.silah.setLocation(50, 50);
    key(KeyEvent.VK_R, true);
    key(KeyEvent.VK_R, true);
    key(KeyEvent.VK_ESCAPE, true);
    assertEquals(new Rectangle(230, 450, 39, 32), game.gemi);
    assertEquals(new Rectangle(-100, -100, 21, 21), game.silah);
    assertTrue(game.score == 0 && game.mermiHizi == 300);
    sleep(100);
    // Counts live threads with Shooter.run on their stack; two R presses and Escape must leave
    // exactly one.
    long loops = Thread.getAllStackTraces().values().stream().filter(stack -> {
      for(StackTraceElement e : stack) if(e.getClassName().equals("Shooter") && e.getMethodName().equals("run")) return true;
      return false; }).count();
    assertEquals(1, loops);
  }
}
