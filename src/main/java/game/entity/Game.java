package game.entity;

import android.content.Intent;
import app.audio.MusicManager;
import app.audio.VolumeController;
import com.yc.framework.core.YiCaiGameActivity;
import java.io.DataInputStream;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import yc.shop.ShopManager;
import yc.video.player.VideoSurfaceDemo;

public final class Game extends Canvas implements Runnable {
   public static Game canvas;
   // 英雄与角色
   public static Player player;
   public static Player[] players = new Player[1];
   public static Actor[] actors = new Actor[0];
   public static short[] actorOrder = new short[0];
   public static int actorCount;
   public static Vector actorList = new Vector();
   public static Trigger activeTrigger;
   public static Actor activeObject;
   public static SpawnController activeSpawner;
   public static short[][] spawnTable;
   public static String[] enemyParams;
   public static short[] missileTypes = new short[1];
   public static short savedMode;
   public static int spawnIndex = -1;
   public static int spawnX = -1;
   public static int spawnY = -1;
   public static int spawnPending;
   // 地图与镜头
   public static TileMap map;
   public static int cameraX;
   public static int cameraY;
   public static short[] viewRect = new short[4];
   public static short[] playArea = new short[4];
   public static int screenFlags;
   public static int spriteCount;
   public static boolean bakeSprites;
   public static int screenX;
   public static int screenY;
   public static short heroX;
   public static short heroY;
   public static short[] tileData;
   // 金钱
   public static int gold;
   public static int diamonds;
   public static int score;
   public static int bonusPoints;
   public static int purchaseCount;
   public static int rewardCount;
   public static boolean adsEnabled;
   public static boolean offerDeclined;
   // 状态
   public static byte gameState;
   public static byte resumeState = 4;
   public static int nextScene;
   public static int nextState;
   public static boolean paused;
   public static boolean videoPlaying;
   public static boolean debugMode;
   public static boolean returnToMenu;
   public static boolean gameRunning;
   public static boolean autoBattle;
   public static boolean startCheck = true;
   public static boolean introShown;
   public static boolean skillLocked;
   // 提示与HUD
   public static Vector floatTexts = new Vector();
   public static boolean messageVisible;
   public static String messageText;
   public static String[] messageLines;
   public static boolean customFontEnabled;
   public static String[] dialogLines;
   public static Object pendingDialog;
   public static String[] strings = new String[0];
   public static int targetHp;
   public static int targetMaxHp;
   public static String targetName = "";
   public static Vector questProgress = new Vector();
   public static int killCount;
   public static boolean hudDirty;
   public static boolean stageClear;
   public static boolean questDirty;
   public static boolean enemyDefeated;
   public static boolean damaged;
   public static byte facingHint = -1;
   // 计时
   public static long frameDelay = 50L;
   public static int frameMillis = 50;
   /**
    * This is computed once at class load. Changing frameMillis later does not update fps.
    */
   public static int fps = 1000 / frameMillis;
   public static int frameDelta;
   public static long startTick;
   public static int frameTick;
   public static int gameTime;
   public static int frameCounter;
   public static long damageFlashTimer;
   public static long hurtTimer;
   public static int comboTimer;
   public static int timeLimit;
   public static boolean timerCountdown;
   public static boolean timerCountup;
   public static boolean statsResetPending;
   public static boolean ratingEnabled;
   // 进度与存档
   public static short[] varValues = new short[200];
   public static boolean[][] stageFlags = new boolean[5][15];
   public static boolean[][] dungeonUnlocked = new boolean[5][15];
   public static int[][] dungeonStars = new int[5][15];
   public static int chapter;
   public static String[][] dungeonInfo = new String[0][];
   public static int dungeonType;
   public static boolean[] unlockFlags = new boolean[3];
   public static boolean[][] slotFlags = new boolean[3][30];
   public static byte difficulty;
   public static int continueCount;
   public static boolean soundOn = true;
   public static int pubCount;
   public static int currentLevel;
   public static int currentMap;
   public static short savedHp;
   public static short savedMp;
   public static byte[] entityTypes = new byte[0];
   public static byte[] typeFlags = new byte[0];
   public static int[] capabilities = new int[0];
   public static byte[][][] frameTable = new byte[0][][];
   public static int[] keyMap = {49, 51, 55, 57};
   /**
    * Position in keyMap of the key currently held, or -1 for none.
    */
   public static int keyIndex = -1;
   // 图片与动画
   public static Image frameImage;
   public static Image hudImage;
   public static Image equippedMark;
   public static Image dungeonIconNormal;
   public static Image dungeonIconSpecial;
   public static Image dialogCover;
   public static Image storyImage;
   public static Image tipImage;
   public static Image digitsImage;
   public static Image largeDigitsImage;
   public static Image largeDigitsImage1;
   public static Image digitsImage1;
   public static Image digitsDownImage;
   public static Image cultivateDigitsImage;
   public static Image cultivateUpDigitsImage;
   public static Image cultivateDownDigitsImage;
   public static Image timeDigitsImage;
   /**
    * Holds at most 128 animations. loadScreen fills positions after animationCount.
    */
   public static Animation[] animations = new Animation[128];
   public static short effectAnimIndex;

   private static Actor cameraTarget;
   private static int cameraSpeed = 1;
   private static int waveMode;
   private static int shakeAmp;
   private static int shakeFrames;
   private static int messageFrames;
   private static short[][] effectCursors = new short[0][];
   private static int animationCount;
   private static boolean redrawMap;
   private static Thread thread;

   public Game() {
      canvas = this;
      GameMidlet.game = this;
      this.setFullScreenMode(true);
      // Data is loaded before the thread starts, so the first update never sees empty tables.
      loadData();
      if (YiCaiGameActivity.currentActivity != null) {
         MusicManager.loadSounds();
         videoPlaying = true;
         YiCaiGameActivity.currentActivity.startActivity(new Intent(YiCaiGameActivity.currentActivity, VideoSurfaceDemo.class));
      }
      gameState = 2;
      MainMenu.open();
      // The thread starts last, after gameState and the menu are set up.
      thread = new Thread(this);
      thread.start();
   }

   // 载入只读一次的数据
   private static void loadData() {
      DataLoader.load();
      new AnimationRenderer();
      try {
         Config.loadAll(GameUtils.openDataStream(ResourcePaths.questVarPath));
      } catch (Exception e) {
         e.printStackTrace();
      }
      // Animation draws from this same array, so sheets that Animation.load fills in are visible
      // to draw.
      Animation.images = AnimationRenderer.imageSets;
      int[] next = new int[1];
      Animation.load(ResourcePaths.animationPath, next, animations, AnimationRenderer.imageSets);
      animationCount = next[0];
      try {
         DataInputStream in = GameUtils.openDataStream(ResourcePaths.stringPath);
         strings = new String[in.readShort()];
         for (int i = 0; i < strings.length; i++) {
            strings[i] = in.readUTF();
         }
         in.close();
         in = GameUtils.openDataStream(ResourcePaths.configPath);
         int n = in.readShort();
         entityTypes = new byte[n];
         typeFlags = new byte[n];
         capabilities = new int[n];
         for (int i = 0; i < n; i++) {
            entityTypes[i] = in.readByte();
            typeFlags[i] = in.readByte();
            capabilities[i] = in.readInt();
         }
         effectAnimIndex = in.readShort();
         spriteCount = in.readShort();
         missileTypes = GameUtils.readShortArray(in);
         dungeonInfo = new String[in.readByte()][3];
         for (int i = 0; i < dungeonInfo.length; i++) {
            for (int j = 0; j < 3; j++) {
               dungeonInfo[i][j] = in.readUTF();
            }
         }
         SpawnTables.groups = readTable(in);
         SpawnTables.units = readTable(in);
         in.close();
         in = GameUtils.openDataStream(ResourcePaths.scriptBinPath);
         frameTable = new byte[in.readShort()][][];
         for (int i = 0; i < frameTable.length; i++) {
            frameTable[i] = new byte[in.readShort()][];
            for (int j = 0; j < frameTable[i].length; j++) {
               frameTable[i][j] = new byte[in.readShort()];
               in.readFully(frameTable[i][j]);
            }
         }
         in.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
      if (animations[effectAnimIndex] != null) {
         // There is one cursor per effect action. Every draw of the same effect id shares and
         // advances that cursor.
         effectCursors = new short[animations[effectAnimIndex].actionCount()][2];
      }
      TileMap.sprites = new SpriteSheet[spriteCount];
      TileMap.loadedFlags = null; // 新的表: 下次载入地图时重新读入图块
      frameImage = GameUtils.loadImage("frame");
      hudImage = GameUtils.loadImage("hud");
      equippedMark = GameUtils.loadImage("equipped");
      dungeonIconNormal = GameUtils.loadImage("dungeon");
      dungeonIconSpecial = GameUtils.loadImage("dungeon_boss");
      SaveManager.refreshStatus();
   }

   public void run() {
      long last = System.currentTimeMillis();
      // Replacing canvas with another Game ends this loop at its next pass.
      while (canvas == this) {
         long start = System.currentTimeMillis();
         // 回调在界面线程, 与更新和绘制互斥
         synchronized (this) {
            try {
               update();
               this.repaint();
               this.serviceRepaints();
            } catch (RuntimeException e) {
               e.printStackTrace();
            }
         }
         long now = System.currentTimeMillis();
         // Measured from the end of one frame to the next, so it includes the sleep.
         frameDelta = (int) (now - last);
         last = now;
         frameCounter++;
         try {
            // Sleeps for whatever is left of the frame, at least 1 ms. With frameDelay 50, a 30 ms
            // frame sleeps 20 and a 70 ms frame sleeps 1.
            Thread.sleep(Math.max(1L, frameDelay - (now - start)));
         } catch (InterruptedException e) {
            // An interrupt ends the game thread.
            return;
         }
      }
   }

   private static void update() {
      KeyInput.update();
      // Input and payment results are handled even while paused or while the video plays.
      ShopManager.handlePayResult();
      if (paused || videoPlaying) {
         return;
      }
      switch (gameState) {
         case 3:
            MainMenu.updateStory();
            break;
         case 4:
         case 8:
         case 9:
            updatePlay();
            break;
      }
      // Counts down in frames. showMessage sets 40 frames at 50 ms per frame.
      if (messageVisible && --messageFrames <= 0) {
         messageVisible = false;
         HudRenderer.hideMessage();
      }
   }

   private static void updatePlay() {
      frameTick++;
      // gameTime advances once every 3 ticks. For example, 150 ticks gives 50.
      gameTime = frameTick / 3;
      for (int i = 0; i < actors.length; i++) {
         Actor a = actors[i];
         if (a == null || a.attrs == null) {
            continue;
         }
         if (a.hasFlag(8192)) {
            // 关卡外生成的角色死后让出位置
            if (i >= spawnTable.length) {
               actors[i] = null;
            }
            // 按键教学做完, 背包的卸下和锻造才开放
            if (a instanceof CodeDialog) {
               varValues[80] = 3;
            }
            continue;
         }
         // A script step runs only when the actor's script index exists in the current level's
         // frameTable.
         if (a.animIndex >= 0 && currentLevel < frameTable.length && a.animIndex < frameTable[currentLevel].length) {
            a.executeNextInstr();
         }
         if (a.hasFlag(16)) {
            if (a instanceof CodeDialog) {
               ((CodeDialog) a).attach(a);
            }
            a.dispatchState();
            a.refreshAnimation();
         } else if (a instanceof SpawnController && activeSpawner == null && GameUtils.isPointInRect(player.attrs[8], player.attrs[9], a.getBounds())) {
            // 英雄走进刷怪区域, 开始这一波
            ((SpawnController) a).startWave();
         }
      }
      if (activeTrigger != null && !activeTrigger.done) {
         activateDialog(activeTrigger);
      }
      if (questDirty) {
         questDirty = false;
         // 杀够数量的任务待提交: 每个任务4项 id, 怪物类型, 目标数, 当前数
         for (int i = 0; i + 3 < questProgress.size(); i += 4) {
            Config quest = Config.entries[Integer.parseInt((String) questProgress.elementAt(i))];
            // Counts are stored as strings, so the target and current values must be written the
            // same way to match. The status check keeps the message from repeating.
            if (quest.status < 99 && questProgress.elementAt(i + 2).equals(questProgress.elementAt(i + 3))) {
               quest.status = 99;
               showMessage(quest.title + "完成");
            }
         }
      }
      if (stageClear) {
         stageClear = false;
         // 头目死亡即过关: 副本里记下通过的难度, 然后领取通关奖励
         if (GameMenu.selectedRow >= 0 && currentLevel == Integer.parseInt(dungeonInfo[GameMenu.selectedRow][0]) && dungeonStars[chapter][GameMenu.selectedRow] < GameMenu.dungeonDifficulty + 1) {
            dungeonStars[chapter][GameMenu.selectedRow] = Math.min(3, GameMenu.dungeonDifficulty + 1);
         }
         // resumeState is set first so that leaving the menu returns to the current play state.
         resumeState = gameState;
         setGameState((byte) 17);
         GameMenu.switchState(10);
      }
      if (activeSpawner != null && (activeSpawner.hasFlag(8192) || !activeSpawner.hasFlag(16))) {
         activeSpawner = null;
         setWaveArea(null);
      }
      RewardHud.tickTimer();
      if (damageFlashTimer <= 0L) {
         damaged = false;
      }
      if (cameraTarget != null) {
         // The camera is placed 320 and 240 short of the target. A target at (1000, 600) gives
         // (680, 360).
         int tx = cameraTarget.attrs[8] - 320;
         int ty = cameraTarget.attrs[9] - 240;
         // With speed above 1, the camera moves 4/speed of the remaining gap each tick. For
         // example, speed 8 closes half the gap. Speed 1 snaps to the target.
         moveCamera(cameraSpeed > 1 ? cameraX + (tx - cameraX) * 4 / cameraSpeed : tx, cameraSpeed > 1 ? cameraY + (ty - cameraY) * 4 / cameraSpeed : ty);
      }
      if (shakeFrames > 0) {
         shakeFrames--;
      }
      buildActorOrder();
   }

   // 重建可见角色表, 按y坐标排序
   private static void buildActorOrder() {
      // The order array only grows and is reused between frames.
      if (actorOrder.length < actors.length) {
         actorOrder = new short[actors.length];
      }
      actorCount = 0;
      for (int i = 0; i < actors.length; i++) {
         Actor a = actors[i];
         if (a != null && a.attrs != null && a.hasFlag(8) && !a.hasFlag(8192)) {
            int j = actorCount++;
            // Insertion sort by y (attrs[9]). Actors lower on screen come later and are drawn on
            // top. Equal y keeps slot order because the comparison is strict.
            while (j > 0 && actors[actorOrder[j - 1]].attrs[9] > a.attrs[9]) {
               actorOrder[j] = actorOrder[j - 1];
               j--;
            }
            actorOrder[j] = (short) i;
         }
      }
   }

   private static void moveCamera(int x, int y) {
      // On a map narrower than 640 or shorter than 384 the maximum is negative, and the clamps
      // below pin the camera to 0.
      int maxX = map == null ? 0 : map.width() - 640;
      int maxY = map == null ? 0 : map.height() - 384;
      int minX = 0;
      // In wave mode 14 the camera stays inside the wave area horizontally. An area from 800 to
      // 2000 allows x from 800 to 1360.
      if (waveMode == 14 && activeSpawner != null) {
         minX = Math.max(0, Math.min(maxX, playArea[0]));
         maxX = Math.max(minX, Math.min(maxX, playArea[2] - 640));
      }
      cameraX = Math.max(minX, Math.min(x, maxX));
      cameraY = Math.max(0, Math.min(y, Math.max(0, maxY)));
      viewRect[0] = (short) cameraX;
      viewRect[1] = (short) cameraY;
      viewRect[2] = (short) (cameraX + 640);
      viewRect[3] = (short) (cameraY + 384);
   }

   public void paint(Graphics g) {
      g.setClip(0, 0, 640, 384);
      if (videoPlaying) {
         drawBackground(g, 0);
         return;
      }
      switch (gameState) {
         case 2:
            MainMenu.paint(g);
            break;
         case 3:
            MainMenu.paintStory(g);
            break;
         case 4:
         case 8:
         case 9:
            paintPlay(g, true);
            break;
         case 17:
            GameMenu.paint(g);
            if (GameMenu.popupShown) {
               GameMenu.paintPopup(g);
            }
            break;
         case 78:
            paintResult(g);
            break;
         default:
            drawBackground(g, 0);
      }
      if (messageVisible && messageText != null) {
         g.setClip(0, 0, 640, 384);
         HudRenderer.showMessageBox(g, messageText);
      }
   }

   private static void paintPlay(Graphics g, boolean hud) {
      // Shake is horizontal only and flips sign every frame.
      int sx = shakeFrames > 0 ? ((frameCounter & 1) == 0 ? shakeAmp : -shakeAmp) : 0;
      int x = cameraX + sx;
      int y = cameraY;
      if (map != null) {
         // A full redraw is requested once and then cleared.
         map.scrollView(x, y, redrawMap);
         redrawMap = false;
         map.paintView(g, x, y);
      } else {
         drawBackground(g, 0);
      }
      for (int i = 0; i < actorCount; i++) {
         Actor a = actors[actorOrder[i]];
         if (a != null && !a.hidden) {
            a.paint(g, a.attrs[8] - x, a.attrs[9] - y);
         }
      }
      Effect.renderAll(g);
      g.setClip(0, 0, 640, 384);
      if (!hud) {
         return;
      }
      // Walks backward so that removing a finished text does not skip the next one.
      for (int i = floatTexts.size() - 1; i >= 0; i--) {
         if (((FloatText) floatTexts.elementAt(i)).drawFrame(g)) {
            floatTexts.removeElementAt(i);
         }
      }
      // 静态块里的空对话框没有内容, attach 之后才画
      if (CodeDialog.initialized) {
         CodeDialog.instance.drawDialog(g);
      }
      FrameManager.paintFrame(g);
      short[] r = AnimationRenderer.getFrameRectOffset(27, 4);
      HudRenderer.drawDigitString(g, String.valueOf(gold), r[0], r[1], 0);
      // targetMaxHp > 0 guards the division. Negative HP draws an empty bar.
      if (targetMaxHp > 0 && gameState != 9) {
         GameUtils.fillRect(g, 220, 8, 200, 10, 0x80000000);
         // Bar width scales to 200 px. For example, 50 of 200 HP gives 50 px.
         GameUtils.fillRect(g, 220, 8, 200 * Math.max(0, targetHp) / targetMaxHp, 10, 0xffd02020);
         TextRenderer2.drawText(g, targetName, 320, 28, 3, 0xffffff);
      }
      if (damaged) {
         g.setColor(0xff0000);
         g.drawRect(0, 0, 639, 383);
      }
      RewardHud.drawTimer(g);
      if (pendingDialog != null && dialogLines != null) {
         // Dialogs of one or two lines sit near the bottom. Longer ones start higher.
         int top = dialogLines.length <= 2 ? 338 : 140;
         MainMenu.drawLayout(g, dialogLines.length <= 2 ? 327682 : 327683);
         for (int i = 0; i < dialogLines.length; i++) {
            TextRenderer2.drawText(g, dialogLines[i], 40, top + i * Layout.lineHeight, 20, 0xffffff);
         }
      }
   }

   private static void paintResult(Graphics g) {
      drawBackground(g, 0);
      TextRenderer2.drawText(g, enemyDefeated ? "挑战胜利" : "挑战失败", 320, 150, 3, 0xffcc77);
      TextRenderer2.drawText(g, "奖励积分: " + bonusPoints, 320, 200, 3, 0xffffff);
   }

   /**
    * Key and pointer callbacks are synchronized on this Game, the same lock the run loop holds, so
    * they never interleave with an update or paint.
    */
   public synchronized void keyPressed(int keyCode) {
      // fallbackKeys is the bitmask of all keys held. The whole mask is queued on every change.
      KeyInput.fallbackKeys |= KeyInput.keyToMask(keyCode);
      KeyInput.enqueueKey(KeyInput.fallbackKeys);
      for (int i = 0; i < keyMap.length; i++) {
         if (keyMap[i] == keyCode) {
            keyIndex = i;
         }
      }
      if (pendingDialog != null && (gameState == 4 || gameState == 8)) {
         closeDialog();
      }
      if (CodeDialog.initialized && (gameState == 4 || gameState == 8)) {
         CodeDialog.instance.applyCommand(keyCode);
      }
   }

   public synchronized void keyReleased(int keyCode) {
      KeyInput.fallbackKeys &= ~KeyInput.keyToMask(keyCode);
      KeyInput.enqueueKey(KeyInput.fallbackKeys);
      // keyIndex is cleared only when the released key is the one it recorded.
      if (keyIndex != -1 && keyMap[keyIndex] == keyCode) {
         keyIndex = -1;
      }
   }

   public synchronized void pointerPressed(int x, int y) {
      if (videoPlaying) {
         return;
      }
      switch (gameState) {
         case 2:
            MainMenu.handleClick(x, y);
            break;
         case 3:
            // On the story screen a tap acts as a full press and release of key code 48.
            this.keyPressed(48);
            this.keyReleased(48);
            break;
         case 4:
         case 8:
         case 9:
            if (pendingDialog != null) {
               closeDialog();
            } else if (HudRenderer.isPointInCell(27, 0, x, y)) {
               resumeState = gameState;
               setGameState((byte) 17);
               GameMenu.switchState(0);
            } else if (padKey(x, y) != 0) {
               this.keyPressed(padKey(x, y));
            }
            break;
         case 17:
            GameMenu.pointerX = x;
            GameMenu.pointerY = y;
            GameMenu.pointerDown = true;
            if (GameMenu.popupShown) {
               GameMenu.handlePopupTouch(x, y);
            } else {
               GameMenu.handleTouch(this, x, y);
            }
            break;
         case 78:
            // resetWorld still uses the map to release its layers, so it must run before
            // releaseResources drops the map.
            resetWorld();
            releaseResources();
            setGameState((byte) 2);
            break;
      }
   }

   public synchronized void pointerReleased(int x, int y) {
      GameMenu.pointerDown = false;
      if (gameState == 4 || gameState == 8 || gameState == 9) {
         KeyInput.fallbackKeys = 0;
         KeyInput.enqueueKey(0);
      }
   }

   public synchronized void pointerDragged(int x, int y) {
      if (gameState == 17) {
         GameMenu.pointerX = x;
         GameMenu.pointerY = y;
      } else if (gameState == 4 || gameState == 8 || gameState == 9) {
         // A drag replaces the held mask with the single pad key under the finger. Outside the
         // pad, padKey returns 0.
         KeyInput.fallbackKeys = KeyInput.keyToMask(padKey(x, y));
         KeyInput.enqueueKey(KeyInput.fallbackKeys);
      }
   }

   // HUD 表单27: 块0 系统按钮, 4 金币, 5-8 上下左右, 9 攻击, 10-13 技能键
   private static int padKey(int x, int y) {
      // Stops early if form 27 has fewer cells. Cells 5 to 9 give codes 1 to 5, and cells 10 to 13
      // give keyMap entries. Cell 11 gives keyMap[1].
      for (int b = 5; b <= 13 && b < AnimationRenderer.frameData[27].length; b++) {
         if (HudRenderer.isPointInCell(27, b, x, y)) {
            return b <= 9 ? b - 4 : keyMap[b - 10];
         }
      }
      return 0;
   }

   public synchronized void hideNotify() {
      paused = true;
      MusicManager.pauseAll();
      KeyInput.reset();
   }

   public synchronized void showNotify() {
      paused = false;
      if (videoPlaying) {
         // 片头结束时 CompletionListener 放菜单音乐
      } else if (gameState == 2) {
         MusicManager.playMenu();
      } else if (MusicManager.currentScene >= 0) {
         MusicManager.playScene(MusicManager.currentScene);
      }
      this.repaint();
   }

   // ---- 状态 ----
   public static void setGameState(byte state) {
      // Leave hooks run before gameState changes. enterState then runs with the new value.
      if (gameState == 2 && state != 2) {
         MainMenu.close();
      }
      if (gameState == 17 && state != 17) {
         GameMenu.leaveCurrentState();
      }
      gameState = state;
      enterState(state);
   }

   public static void enterState(byte state) {
      KeyInput.reset();
      switch (state) {
         case 2:
            gameRunning = false;
            MainMenu.open();
            if (!videoPlaying) {
               MusicManager.playMenu();
            }
            break;
         case 3:
            MainMenu.resetStory();
            MainMenu.loadDialogCover();
            break;
         case 4:
            gameRunning = true;
            if (player != null) {
               setCameraTarget(player, 1);
            }
            // 回到游戏时接着放场景音乐: 菜单里可能放了菜单音乐
            if (MusicManager.musicEnabled && MusicManager.currentScene >= 0 && (MusicManager.scenePlayer == null || !MusicManager.scenePlayer.isPlaying())) {
               MusicManager.playScene(MusicManager.currentScene);
            }
            break;
         case 8:
            frameTick = 0;
            gameTime = 0;
            for (int i = 0; i < actors.length; i++) {
               if (actors[i] != null) {
                  actors[i].subFrame = 0;
               }
            }
            break;
         case 17:
            // The menu never records itself as the state to return to. It falls back to 4.
            if (resumeState == 17) {
               resumeState = 4;
            }
            break;
      }
   }

   // 试玩只到第0关: 存档已过第0关而未激活时不能重新开始
   public static boolean isStartBlocked() {
      // The check uses currentLevel after this save is loaded.
      SaveManager.load("RMS_SJF_SMS", SaveManager.currentSlot);
      if (!ShopManager.activated && currentLevel > 0) {
         showMessage("游戏尚未激活");
         return true;
      }
      return false;
   }

   // ---- 提示 ----
   public static void showMessage(String text) {
      messageText = text;
      messageVisible = true;
      messageFrames = 2000 / frameMillis;
   }

   public static void shakeScreen(int amp, int ms) {
      shakeAmp = amp;
      // Milliseconds become frames. 300 ms at 50 ms per frame gives 6 frames of shake.
      shakeFrames = ms / frameMillis;
   }

   public static void syncTimers() {
      damaged = true;
      // Counted in frames, not ms. For example, 400 / 50 gives 8.
      damageFlashTimer = 400 / frameMillis;
      hurtTimer = damageFlashTimer;
   }

   public static void activateDialog(Actor a) {
      // NPC (attrs[14] = 它代表的菜单状态): 英雄走进它的范围时说话, 离开后才再说
      if (a instanceof Idler && a.attrs[14] > 0) {
         boolean near = GameUtils.isPointInRect(player.attrs[8], player.attrs[9], a.getBounds());
         if (!near || a == activeObject) {
            if (!near && a == activeObject) {
               activeObject = null;
            }
            return;
         }
      }
      // A string index past the table shows nothing and leaves done unchanged.
      if (a.attrs[5] < strings.length) {
         dialogLines = split(strings[a.attrs[5]]);
         pendingDialog = a;
         activeObject = a;
         // Marking the actor done stops the active trigger from reopening the same dialog every
         // tick.
         a.done = true;
      }
   }

   private static void closeDialog() {
      Actor a = (Actor) pendingDialog;
      pendingDialog = null;
      dialogLines = null;
      if (a instanceof Idler && a.attrs[14] > 0) {
         // Clearing done lets the NPC speak again on the next visit.
         a.done = false;
         // 任务NPC: 接下未开始的任务, 其 怪物类型&目标数 在 strings[9 + 任务id]
         for (int i = 0; a.attrs[14] == 6 && i < Config.entries.length && 9 + i < strings.length; i++) {
            if (Config.entries[i] != null && Config.entries[i].status == 0) {
               String[] goal = split(strings[9 + i]);
               Config.entries[i].status = 1;
               questProgress.addElement(String.valueOf(i));
               questProgress.addElement(goal[0]);
               questProgress.addElement(goal[1]);
               questProgress.addElement("0");
            } else if (Config.entries[i] != null && Config.entries[i].status == 99) {
               // 交任务: 发放任务描述的奖励 (类型同 Config.describeReward)
               Config quest = Config.entries[i];
               quest.status = 100;
               // Both the bonus and the reward pairs are paid, in this order.
               short[][] rewards = {{quest.bonusType, quest.bonusAmount}, {quest.rewardType, quest.rewardAmount}};
               for (int k = 0; k < rewards.length; k++) {
                  if (rewards[k][0] == 0) {
                     player.levelUp(rewards[k][1]);
                  } else if (rewards[k][0] == 9) {
                     player.addVictory(rewards[k][1]);
                  } else if (rewards[k][0] == 10) {
                     player.addGold(rewards[k][1]);
                  } else if (rewards[k][0] >= 2 && rewards[k][0] <= 5) {
                     player.range[rewards[k][0]] += rewards[k][1];
                     player.clampRange();
                  }
               }
               // Short.MIN_VALUE marks that there is no item.
               if (quest.itemType != Short.MIN_VALUE) {
                  player.addStack(Equipment.createItem((short) 0, quest.itemType), quest.itemAmount);
               }
               for (int k = 0; quest.extraType != Short.MIN_VALUE && k < quest.extraAmount; k++) {
                  player.addEquip(Equipment.createItem((short) 1, quest.extraType), false);
               }
            }
         }
         // After the quest handling, the menu state that the NPC stands for is opened.
         resumeState = gameState;
         setGameState((byte) 17);
         GameMenu.switchState(a.attrs[14]);
      }
   }

   /**
    * Splits on '&'. With no '&' it returns one line. "a&&b" yields an empty middle line, and a
    * trailing '&' yields an empty last line.
    */
   private static String[] split(String s) {
      Vector v = new Vector();
      int from = 0;
      for (int i = s.indexOf('&'); i != -1; i = s.indexOf('&', from)) {
         v.addElement(s.substring(from, i));
         from = i + 1;
      }
      v.addElement(s.substring(from));
      String[] lines = new String[v.size()];
      v.copyInto(lines);
      return lines;
   }

   // ---- 绘制 ----
   public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int x, int y, int transform) {
      // Anchor 20 is TOP | LEFT, so (x, y) is the top-left corner of the region.
      g.drawRegion(img, sx, sy, w, h, transform, x, y, 20);
   }

   public static void drawBackground(Graphics g) {
      g.setClip(0, 0, 640, 384);
      paintPlay(g, false);
   }

   public static void drawBackground(Graphics g, int color) {
      g.setClip(0, 0, 640, 384);
      g.setColor(color);
      g.fillRect(0, 0, 640, 384);
      if (GameUtils.backgroundImage != null) {
         g.drawImage(GameUtils.backgroundImage, 0, 0, 20);
      }
   }

   public static boolean drawEffect(Graphics g, byte kind, int effectId, int x, int y, boolean flip) {
      Animation a = animations[effectAnimIndex + kind];
      // A missing animation or unknown effect id counts as finished.
      if (a == null || effectId >= effectCursors.length) {
         return true;
      }
      short[] cursor = effectCursors[effectId];
      a.draw(g, effectId, cursor[0], x, y, flip);
      a.advance(effectId, cursor);
      // This is true when the shared cursor has just wrapped back to the start.
      return cursor[0] == 0 && cursor[1] == 0;
   }

   public static short readShortFromBytes(byte hi, byte lo) {
      return (short) GameUtils.readPackedInt(new byte[]{hi, lo}, 0, 2);
   }

   // ---- 镜头 ----
   public static void setCameraTarget(Actor target, int speed) {
      cameraTarget = target;
      cameraSpeed = speed;
   }

   public static void scrollTo(int x, int y) {
      moveCamera(x, y);
   }

   public static void setWaveArea(short[] area) {
      if (area == null) {
         waveMode = 0;
         playArea[0] = 0;
         playArea[1] = 0;
         playArea[2] = (short) (map == null ? 640 : map.width());
         playArea[3] = (short) (map == null ? 384 : map.height());
      } else {
         System.arraycopy(area, 0, playArea, 0, 4);
      }
   }

   public static void setWaveMode(int mode) {
      waveMode = mode;
   }

   // ---- 角色 ----
   public static Actor findActor(int id) {
      return id >= 0 && id < actors.length ? actors[id] : null;
   }

   public static int findFreeSlot() {
      // Slot 0 is never handed out. loadLevel puts the player there.
      for (int i = 1; i < actors.length; i++) {
         if (actors[i] == null) {
            return i;
         }
      }
      return -1;
   }

   public static void registerActor(Actor a) {
      // An out-of-range slot number is ignored.
      if (a.attrs[1] >= 0 && a.attrs[1] < actors.length) {
         actors[a.attrs[1]] = a;
      }
   }

   public static Actor createActor(short[] attrs) {
      int slot = findFreeSlot();
      Actor a = newActor(attrs[0]);
      if (slot == -1 || a == null) {
         return null;
      }
      attrs[1] = (short) slot;
      a.animIndex = -1;
      a.setAttrs(attrs);
      return a;
   }

   public static Actor cloneActor(Actor template, boolean keepFlags) {
      int slot = findFreeSlot();
      if (slot == -1 || template == null) {
         return null;
      }
      Actor a;
      try {
         // The actor's class needs an accessible no-argument constructor. Any failure gives null.
         a = (Actor) template.getClass().newInstance();
      } catch (Exception e) {
         return null;
      }
      short[] attrs = new short[template.attrs.length];
      // attrs are copied so the clone does not share the template's array. Only the slot number
      // differs.
      System.arraycopy(template.attrs, 0, attrs, 0, attrs.length);
      attrs[1] = (short) slot;
      a.animIndex = -1;
      a.setAttrs(attrs);
      if (!keepFlags) {
         a.clearFlag(8192);
         a.clearFlag(16384);
         a.setStateBits();
      }
      return a;
   }

   // 类型表 entityTypes[classId] 决定角色的类
   private static Actor newActor(int classId) {
      // A class id beyond the type table, or an unknown type, gives null. Types 12 and 16 both
      // make IdleState.
      switch (classId < entityTypes.length ? entityTypes[classId] : -1) {
         case 0:
            return new Player();
         case 1:
            return new MonsterUnit();
         case 2:
            return new EnemyAttackState();
         case 3:
            return new Monster();
         case 4:
            return new Pet();
         case 5:
            return new ChaserActor();
         case 6:
            return new Flyer();
         case 7:
            return new Chaser();
         case 8:
            return new ChaserAi();
         case 9:
            return new Bomb();
         case 10:
            return new Summoner();
         case 11:
            return new SpawnController();
         case 12:
         case 16:
            return new IdleState();
         case 13:
            return new Raider();
         case 14:
            return new Wanderer();
         case 15:
            return new Marker();
         case 17:
            return new Trigger();
         case 18:
            return new Idler();
         case 19:
            return new Pickup();
         case 20:
            return new LevelTuning();
         case 21:
            return new LootRoller();
         case 22:
            return new CodeDialog();
      }
      return null;
   }

   // ---- 关卡与地图 ----
   public static void enterLevel(int level) {
      // The first entry to level 0 only starts the story, and the level is not loaded on this
      // call.
      if (level == 0 && !introShown) {
         setGameState((byte) 3);
         introShown = true;
         return;
      }
      currentLevel = level;
      // Save slots are numbered from 1.
      unlockFlags[SaveManager.currentSlot - 1] = true;
      startTick = frameCounter;
      player = new Player();
      players[0] = player;
      loadLevel(level);
      // 新游戏: 绑定后的英雄重置为一级的新角色
      player.resetForNewStage();
      RewardHud.resetTimer();
      setGameState((byte) 4);
   }

   public static void resumeLevel(int level) {
      currentLevel = level;
      player = SaveManager.slots[SaveManager.currentSlot - 1];
      players[0] = player;
      loadLevel(level);
      player.attrs[8] = heroX;
      player.attrs[9] = heroY;
      if (tileData != null && tileData.length > 0) {
         player.overlay = tileData;
      }
      scrollTo(heroX - 320, heroY - 240);
      VolumeController.setVolume(Settings.soundLevel);
      setGameState((byte) 4);
   }

   public static void loadLevel(int level) {
      resetWorld();
      // 上一关没做完的按键教学不带进新关
      CodeDialog.initialized = false;
      Vector rows = new Vector();
      short[] scripts = new short[0];
      int mapId = level;
      int music = -1;
      try {
         DataInputStream in = GameUtils.openDataStream(ResourcePaths.scenesPath);
         int levels = in.readShort();
         // Level records must be read in order to skip earlier ones. The last record read at or
         // below level is used. If the file has fewer levels, the final one wins.
         for (int l = 0; l < levels && l <= level; l++) {
            mapId = in.readShort();
            screenFlags = in.readShort();
            music = in.readByte();
            rows.removeAllElements();
            for (int i = in.readShort(); i > 0; i--) {
               rows.addElement(GameUtils.readShortArray(in));
            }
            scripts = GameUtils.readShortArray(in);
            short[][][] paths = new short[in.readByte()][][];
            for (int i = 0; i < paths.length; i++) {
               paths[i] = new short[in.readByte()][3];
               for (int j = 0; j < paths[i].length; j++) {
                  for (int k = 0; k < 3; k++) {
                     paths[i][j][k] = in.readShort();
                  }
               }
            }
            short[][] tiles = new short[in.readByte()][];
            for (int i = 0; i < tiles.length; i++) {
               tiles[i] = GameUtils.readShortArray(in);
            }
            LevelData.patrolRoutes = paths;
            LevelData.movePaths = tiles;
         }
         in.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
      spawnTable = new short[rows.size()][];
      rows.copyInto(spawnTable);
      // 80 slots beyond the scripted actors are left for actors created during play.
      actors = new Actor[spawnTable.length + 80];
      map = new TileMap();
      map.loadMap(mapId, ResourcePaths.mapPath);
      redrawMap = true;
      TileMap.updateScaling();
      setWaveArea(null);
      if (music >= 0) {
         MusicManager.playScene(music);
      }
      for (int i = 0; i < spawnTable.length; i++) {
         short[] attrs = new short[spawnTable[i].length];
         System.arraycopy(spawnTable[i], 0, attrs, 0, attrs.length);
         attrs[1] = (short) i;
         // Row 0 is always the player, which keeps its own attrs and is only registered.
         Actor a = i == 0 ? player : newActor(attrs[0]);
         if (a == null) {
            continue;
         }
         a.animIndex = i < scripts.length ? scripts[i] : -1;
         if (a.attrs == null) {
            a.setAttrs(attrs);
         } else {
            registerActor(a);
         }
      }
      // 波次怪的 attrs[20] 是它的刷怪器 (数据约定)
      for (int i = 0; i < spawnTable.length; i++) {
         if (actors[i] != null && actors[i].attrs.length > 20 && findActor(actors[i].attrs[20]) instanceof SpawnController) {
            ((SpawnController) findActor(actors[i].attrs[20])).addSpawned(actors[i]);
         }
      }
      // Timers reset after the actors are built, so scripts start from tick 0.
      frameTick = 0;
      gameTime = 0;
      player.attachPartner();
      setCameraTarget(player, 1);
      // The camera is placed and the draw order built only once the actors exist.
      scrollTo(player.attrs[8] - 320, player.attrs[9] - 240);
      buildActorOrder();
   }

   private static short[][][] readTable(DataInputStream in) throws Exception {
      short[][][] t = new short[in.readShort()][][];
      for (int i = 0; i < t.length; i++) {
         t[i] = new short[in.readShort()][];
         for (int j = 0; j < t[i].length; j++) {
            t[i][j] = GameUtils.readShortArray(in);
         }
      }
      return t;
   }

   public static void loadMap(int mapId, int x, int y, int dir, boolean dungeon) {
      if (!dungeon) {
         currentMap = mapId;
      }
      // Difficulty applies only inside a dungeon. The open map always uses 0.
      Settings.mapDifficulty = dungeon ? Math.max(0, GameMenu.dungeonDifficulty) : 0;
      currentLevel = mapId;
      loadLevel(mapId);
      heroX = (short) x;
      heroY = (short) y;
      player.setHome(heroX, heroY);
      player.attrs[15] = (short) dir;
      // A savedHp of 0 means no saved values, and the player keeps the values it had.
      if (savedHp > 0) {
         player.range[4] = savedHp;
         player.range[2] = savedMp;
      }
      scrollTo(x - 320, y - 240);
      setGameState((byte) 4);
   }

   public static void exitToMap(int mapId) {
      loadMap(mapId, 146, 293, 1, false);
      // 杀神附体仅限副本战斗有效, 退出副本后效果消失
      ShopManager.fullPowerActive = false;
      player.recalcStats((byte) 1);
   }

   // 激活后第0关算作通过, 开启第一个副本
   public static void initStage() {
      stageFlags[0][0] = true;
      dungeonUnlocked[0][0] = true;
   }

   public static void saveGame() {
      int slot = SaveManager.currentSlot;
      SaveManager.save("RMS_SJL_SEN_HD2", slot);
      SaveManager.save("RMS_SJL_ROL_HD2", slot);
      SaveManager.save("RMS_SJL_PUB_HD2", slot);
      SaveManager.save("RMS_SJF_PEIYANG", slot);
      SaveManager.save("RMS_SJF_BATTLE", slot);
      SaveManager.save("RMS_SJF_SMS", slot);
      SaveManager.save("RMS_SJF_HEROSMS", slot);
   }

   public static void resetProgress() {
      for (int i = 0; i < varValues.length; i++) {
         varValues[i] = 0;
      }
      // A new array clears every flag and keeps the same size.
      stageFlags = new boolean[stageFlags.length][stageFlags[0].length];
      questProgress.removeAllElements();
      currentLevel = 0;
      currentMap = 0;
      gold = 0;
      killCount = 0;
      score = 0;
      savedHp = 0;
      savedMp = 0;
      introShown = false;
   }

   public static void resetBattle() {
      dungeonStars = new int[dungeonStars.length][dungeonStars[0].length];
      dungeonUnlocked = new boolean[dungeonUnlocked.length][dungeonUnlocked[0].length];
   }

   public static void resetWorld() {
      // Slots are cleared, but the array keeps its size until the next loadLevel.
      for (int i = 0; i < actors.length; i++) {
         actors[i] = null;
      }
      actorCount = 0;
      actorList.removeAllElements();
      Pet.drops.removeAllElements();
      floatTexts.removeAllElements();
      FloatText.clearSlots();
      Effect.reset();
      activeTrigger = null;
      activeObject = null;
      activeSpawner = null;
      cameraTarget = null;
      pendingDialog = null;
      dialogLines = null;
      targetMaxHp = 0;
      Actor.resetToggles();
      if (map != null) {
         map.releaseLayers();
      }
   }

   public static void releaseResources() {
      map = null;
      TileMap.releaseBuffer();
      FloatText.releaseImages();
      storyImage = null;
      dialogCover = null;
      tipImage = null;
      System.gc();
   }

   // 对话画面: 文件中的动画 ids[i] 放到游戏动画之后
   public static void loadScreen(String path, int[] ids, int x, int y) {
      Animation[] loaded = new Animation[animations.length];
      Animation.load(path, new int[1], loaded, AnimationRenderer.imageSets);
      // ids[i] picks from the loaded file. Stops at the 128-animation capacity. animationCount
      // does not move, so each call overwrites the same positions.
      for (int i = 0; i < ids.length && animationCount + i < animations.length; i++) {
         animations[animationCount + i] = loaded[ids[i]];
      }
      screenX = x;
      screenY = y;
   }
}
