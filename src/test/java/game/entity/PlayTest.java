package game.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.audio.MusicManager;
import com.yc.framework.J2meTestRunner;
import com.yc.framework.core.YiCaiGameActivity;
import yc.shop.ShopManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Play in level 0 and the dungeon: keys through Game.keyPressed, frames through Game's own update and paint. */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest {
    /**
     * Created once per JVM, because the constructor starts a thread. Later tests reuse the stopped
     * instance.
     */
    private static Game game;
    /**
     * Game's private per-frame step, called by reflection so frames advance only when a test asks.
     */
    private static Method update;
    private Graphics g;
    private Player hero;

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        RecordStore.initRecordStore(activity);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Game.unlockFlags = new boolean[3];
        if (game == null) {
            game = new Game();
            Game.canvas = null; // ends the loop: the test drives the frames
            // Joining waits for the loop thread to exit, so no frame runs alongside the test's own
            // frames.
            Field thread = Game.class.getDeclaredField("thread");
            thread.setAccessible(true);
            ((Thread) thread.get(null)).join();
            update = Game.class.getDeclaredMethod("update");
            update.setAccessible(true);
        }
        YiCaiGameActivity.currentActivity = activity;
        MusicManager.loadSounds();
        // paint needs a target. Its size matches the screen coordinates the taps use.
        g = Image.createImage(640, 384).getGraphics();
        // The reset runs before every test, because the Game instance and its statics are shared
        // across tests.
        Game.resetProgress();
        Game.resetBattle();
        Game.introShown = true;
        Game.paused = false;
        Game.videoPlaying = false;
        Game.messageVisible = false;
        // Quest 0 goes back to status 0, so the quest test starts from an untaken quest.
        Config.entries[0].status = 0;
        KeyInput.reset();
        KeyInput.fallbackKeys = 0;
        ShopManager.activated = false;
        GameUtils.random.setSeed(7); // the same rolls in every run
        // The level loads last, so its actors and the hero come from the reset state.
        Game.enterLevel(0);
        hero = Game.player;
    }

    @After
    public void tearDown() {
        YiCaiGameActivity.currentActivity = null;
    }

    /**
     * Each frame updates and then paints into g, so code that runs during painting runs too.
     */
    private void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            update.invoke(null);
            game.paint(g);
        }
    }

    /**
     * One more frame after the release, so the key-up is processed before the next step.
     */
    private void hold(int key, int n) throws Exception {
        game.keyPressed(key);
        frames(n);
        game.keyReleased(key);
        frames(1);
    }

    // taps fire every 4th frame for n frames
    private void attack(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            // A press and a release every fourth frame are separate taps, not a held key.
            if (i % 4 == 0) game.keyPressed(53);
            frames(1);
            if (i % 4 == 0) game.keyReleased(53);
        }
    }

    @Test
    public void heroWalksAttacksWithCombosTheCameraFollowsAndWallsStopHim() throws Exception {
        hold(3, 30);
        // attrs[8] and attrs[9] are the position that setHome sets.
        int x = hero.attrs[8];
        hold(3, 10);
        assertEquals(x, hero.attrs[8]); // the wall block at x 64..112
        // The hero started at x 146 (see the death test) and walked left into the wall, which ends
        // at 112.
        assertTrue("x " + x, x > 112 && x < 146);
        hold(4, 60);
        assertTrue(hero.attrs[8] > 400);
        // After scrolling, the hero is still inside the 640-pixel view.
        assertTrue(Game.cameraX > 0 && hero.attrs[8] - Game.cameraX >= 0 && hero.attrs[8] - Game.cameraX < 640);
        hold(2, 10);
        assertTrue(hero.attrs[9] > 293);
        StringBuilder states = new StringBuilder();
        // attrs[3] is the state. Recording it after each single tap shows the combo order.
        for (int i = 0; i < 16; i++) {
            attack(1);
            states.append(hero.attrs[3]);
        }
        assertTrue(states.toString(), states.indexOf("3") >= 0 && states.indexOf("4") > states.indexOf("3") && states.indexOf("5") > states.indexOf("4")); // the combo 3, 4, 5
    }

    @Test
    public void banditChasesIsHitDiesDropsAndTheHeroPicksUp() throws Exception {
        MonsterUnit bandit = (MonsterUnit) Game.actors[1];
        // While varValues[51] is nonzero, takeHit leaves the hero's hp unchanged (see the last
        // bandit test).
        Game.varValues[51] = 1; // the hero takes no hits here
        int far = bandit.attrs[8] - hero.attrs[8];
        frames(40);
        assertTrue(bandit.attrs[8] - hero.attrs[8] < far);
        // 40 pixels left of the bandit, within the attack's reach.
        hero.setHome((short) (bandit.attrs[8] - 40), bandit.attrs[9]);
        // range[2] is the current hp. range[3] is the maximum, as the dungeon test compares with
        // maxHp.
        int full = bandit.range[2];
        attack(8);
        assertTrue(bandit.range[2] < full);
        assertTrue(Game.floatTexts.size() > 0);
        assertTrue(Game.targetMaxHp > 0);
        // Up to 40 rounds. The hero is placed again each round because the bandit moves.
        for (int i = 0; i < 40 && !bandit.hasFlag(8192); i++) {
            hero.setHome((short) (bandit.attrs[8] - 40), bandit.attrs[9]);
            attack(8);
        }
        frames(40);
        assertTrue(bandit.hasFlag(8192));
        String drops = Pet.drops.toString();
        assertTrue(drops, drops.contains("ChaserActor")); // gold (Flyer) drops with chance attrs[56]
        // the gold roll is random: one more piece as MonsterUnit.onState8 drops it
        Flyer coin = (Flyer) Game.cloneActor(Game.findActor(ChaserActor.goldTemplateId), false);
        coin.setHome(bandit.attrs[8], bandit.attrs[9]);
        Pet.drops.addElement(coin);
        int gold = Game.gold;
        int goods = hero.bag.size() + hero.inventory.size();
        // Each round stands on the first drop, presses 5 and lets frames take it. At most 6
        // rounds.
        for (int i = 0; i < 6 && Pet.drops.size() > 0; i++) {
            Actor drop = (Actor) Pet.drops.elementAt(0);
            hero.setHome(drop.attrs[8], drop.attrs[9]);
            hold(53, 2);
            frames(30);
        }
        assertTrue(Game.gold > gold);
        assertTrue(hero.bag.size() + hero.inventory.size() > goods);
    }

    // hits the actor from dx until it dies (flag 8192), as the fire key does
    private boolean beatUp(Actor a, int dx) throws Exception {
        for (int i = 0; i < 40 && !a.hasFlag(8192); i++) {
            hero.setHome((short) (a.attrs[8] + dx), a.attrs[9]);
            attack(8);
        }
        frames(40);
        return a.hasFlag(8192);
    }

    @Test
    public void theTurretTheChaserAndTheArchersArrowsHurtTheHeroAndDie() throws Exception {
        // Enough hp to survive the turret, the arrows and the chaser for the whole test.
        hero.range[3] = hero.range[2] = 30000;
        Actor turret = Game.actors[5], chaser = Game.actors[6], archer = Game.actors[3];
        hero.setHome((short) (turret.attrs[8] - 40), turret.attrs[9]);
        int hp = turret.range[2], x;
        attack(4); // one blow, and the touch of attackNearby that its defence outweighs: no healing
        // At least the attack range[6] less the turret's defence range[7]. For example, attack 30
        // and defence 10 lose at least 20.
        assertTrue(hp - turret.range[2] >= hero.range[6] - turret.range[7]);
        hero.setHome((short) (archer.attrs[8] + 120), archer.attrs[9]);
        hp = hero.range[2];
        Raider arrow = null;
        // Up to 100 frames, scanning the actor table each frame for a Raider.
        for (int i = 0; i < 100 && arrow == null; i++) {
            frames(1);
            for (int j = 0; j < Game.actors.length; j++) {
                if (Game.actors[j] instanceof Raider) arrow = (Raider) Game.actors[j];
            }
        }
        assertNotNull(arrow); // the archer's shot, spawn group 32
        x = arrow.attrs[8];
        frames(5);
        // The arrow moves right, toward the hero placed 120 to the archer's right.
        assertTrue(arrow.attrs[8] > x);
        frames(60);
        assertTrue(hero.range[2] < hp);
        hero.setHome((short) (turret.attrs[8] - 60), turret.attrs[9]);
        hp = hero.range[2];
        frames(200);
        assertTrue(hero.range[2] < hp); // EnemyAttackState
        assertTrue(beatUp(turret, -40));
        x = chaser.attrs[8];
        hero.setHome((short) (x - 100), chaser.attrs[9]);
        frames(100);
        assertTrue(chaser.attrs[8] != x); // the Chaser runs across the view
        assertTrue(beatUp(chaser, -40));
    }

    @Test
    public void theSummonerGateCallsBanditsAndTheCrateBreaksIntoLoot() throws Exception {
        hero.range[3] = hero.range[2] = 30000;
        Actor gate = Game.actors[8], crate = Game.actors[7];
        Game.setGameState((byte) 17); // the dungeon select, opened and closed in the town first
        GameMenu.switchState(9);
        // This tap closes the dungeon select, and the next frame is back in play (state 4).
        game.pointerPressed(598, 21);
        frames(1);
        assertEquals(4, Game.gameState);
        hero.setHome((short) (gate.attrs[8] + 100), gate.attrs[9]);
        frames(200);
        assertTrue(Game.actorList.size() > 0);
        assertEquals(60, ((MonsterUnit) Game.actorList.elementAt(0)).range[3]); // a bandit's HP at its own level
        assertTrue(beatUp(gate, -40));
        int drops = Pet.drops.size();
        assertTrue(beatUp(crate, -40));
        // attrs[3] 6 is the beaten crate's state.
        assertEquals(6, crate.attrs[3]);
        assertTrue(Pet.drops.size() > drops);
    }

    @Test
    public void theBossClearsTheStageWithTheRewardAndTheDungeonsStayLocked() throws Exception {
        Actor boss = Game.actors[4];
        hero.setHome((short) (boss.attrs[8] - 40), boss.attrs[9]);
        // hp 0 plus the death state skips the fight. The frames then play the death until state
        // 17.
        boss.range[2] = 0;
        boss.setState((short) 16); // Monster's death state
        for (int i = 0; i < 200 && Game.gameState != 17; i++) frames(1);
        assertTrue(boss.hasFlag(8192));
        assertEquals(10, GameMenu.state); // the stage-clear reward
        // Without ShopManager activation, beating the boss opens no dungeon and records no stars.
        assertFalse(Game.dungeonUnlocked[0][0]);
        assertEquals(0, Game.dungeonStars[0][0]);
    }

    @Test
    public void aDungeonsBossRecordsTheDifficultyClearedAndTheNextOneOpens() throws Exception {
        ShopManager.activateGame(); // the test's own call: dungeons open only after activation
        Game.setGameState((byte) 17);
        GameMenu.switchState(9);
        game.pointerPressed(75, 90); // 幽暗洞穴, the first difficulty
        // Enter the chosen difficulty.
        game.pointerPressed(575, 352);
        assertEquals(45, GameMenu.state); // the 杀神附体 offer, declined
        // The right button of the offer popup declines it.
        game.pointerPressed(400, 246);
        frames(1);
        assertEquals(4, Game.gameState);
        Actor boss = null;
        for (int i = 0; i < Game.actors.length; i++) {
            if (Game.actors[i] instanceof Monster) boss = Game.actors[i];
        }
        boss.range[2] = 0;
        boss.setState((short) 16);
        for (int i = 0; i < 200 && Game.gameState != 17; i++) frames(1);
        assertEquals(10, GameMenu.state);
        // One star: the first difficulty cleared.
        assertEquals(1, Game.dungeonStars[0][0]);
        GameMenu.switchState(9);
        game.pointerPressed(75, 90);
        assertEquals(1, GameMenu.maxDifficulty); // 困难 is offered now
        int normalHp = boss.range[3];
        game.pointerPressed(210, 340); // 困难: the boss's health +50%
        game.pointerPressed(575, 352);
        game.pointerPressed(400, 246);
        frames(1);
        for (int i = 0; i < Game.actors.length; i++) {
            if (Game.actors[i] instanceof Monster) boss = Game.actors[i];
        }
        // Normal max hp times 3/2, rounded down. For example, 1000 becomes 1500 and 101 becomes
        // 151.
        assertEquals(normalHp * 3 / 2, boss.range[3]);
        // Monster keeps its own hp fields, and they must match range[3] and range[2].
        assertEquals(boss.range[3], ((Monster) boss).maxHp);
        assertEquals(boss.range[2], ((Monster) boss).hp);
    }

    @Test
    public void aWaveStartsWhenTheHeroEntersItsSpawner() throws Exception {
        // Entering at 400,300 releases actors[10] at once and actors[11] about 105 frames later.
        // Flag 16 shows the release.
        assertFalse(Game.actors[10].hasFlag(16));
        Game.varValues[51] = 1; // the wave's enemies don't kill him meanwhile
        hero.setHome((short) 400, (short) 300);
        frames(2);
        assertEquals(Game.actors[9], Game.activeSpawner);
        assertTrue(Game.actors[10].hasFlag(16));
        assertFalse(Game.actors[11].hasFlag(16));
        frames(105);
        assertTrue(Game.actors[11].hasFlag(16));
        // Once both enemies of the wave are dead, the spawner clears within 120 frames.
        Game.actors[10].range[2] = 0;
        Game.actors[10].setState((short) 16);
        Game.actors[11].setState((short) 16);
        frames(120);
        assertNull(Game.activeSpawner);
    }

    @Test
    public void theQuestGiverOpensTheQuestsAndKillsCount() throws Exception {
        frames(1);
        game.keyPressed(53); // the key tutorial first: 按5键攻击
        game.keyReleased(53);
        frames(65); // the giver's script makes him active at 3 s
        // The key tutorial's dialog has closed, so the giver's dialog can open.
        assertFalse(CodeDialog.initialized);
        hero.setHome((short) 160, (short) 150);
        frames(2);
        // Standing at 160,150 near the giver queues his dialog, and the tap at 320,300 answers it.
        assertEquals(Game.actors[16], Game.pendingDialog);
        game.pointerPressed(320, 300);
        assertEquals(17, Game.gameState);
        assertEquals(6, GameMenu.state);
        // Status 1 is the quest taken. The progress vector holds counts as strings.
        assertEquals(1, Config.entries[0].status);
        assertEquals("1", Game.questProgress.elementAt(1));
        Game.setGameState((byte) 4);
        MonsterUnit bandit = (MonsterUnit) Game.actors[1];
        bandit.takeHit(hero, 30000); // the killing blow
        assertEquals("1", Game.questProgress.elementAt(3));
        bandit.takeHit(hero, 30000); // a blow on the dying bandit counts no second kill
        assertEquals("1", Game.questProgress.elementAt(3));
        Game.questProgress.setElementAt("5", 3); // as four more bandits count
        frames(40); // the bandit's death ends
        assertEquals(99, Config.entries[0].status); // 未提交
        int gold = Game.gold;
        Equipment pill = Equipment.createItem((short) 0, Config.entries[0].itemType);
        int pills = hero.countItemsOfKind(pill);
        hero.setHome((short) 160, (short) 300); // away and back: the giver speaks again
        frames(2);
        hero.setHome((short) 160, (short) 150);
        frames(2);
        game.pointerPressed(320, 300); // handed in: 金钱500, 小还丹2个
        assertEquals(100, Config.entries[0].status);
        assertEquals(gold + 500, Game.gold);
        assertEquals(pills + 2, hero.countItemsOfKind(pill));
    }

    @Test
    public void theTriggerAndTheKeyTutorialRunTheirDialogs() throws Exception {
        frames(1);
        // The key tutorial opens on the first frame. Pressing 5 finishes it, and it closes within
        // 15 frames.
        assertTrue(CodeDialog.initialized);
        game.keyPressed(53);
        game.keyReleased(53);
        assertTrue(CodeDialog.instance.finished);
        frames(15);
        assertFalse(CodeDialog.initialized);
        hero.setHome((short) 650, (short) 300);
        frames(2);
        // At x 650 the trigger shows strings[1]. The next key press clears the pending dialog.
        assertEquals(Game.strings[1], Game.dialogLines[0]);
        game.keyPressed(53);
        assertNull(Game.pendingDialog);
    }

    @Test
    public void theDungeonsExitLeadsBackToTheTown() throws Exception {
        Game.loadMap(1, 146, 293, 1, true); // as the dungeon screen enters it
        assertEquals(1, Game.currentLevel);
        assertEquals(0, Game.currentMap);
        // The widths tell the maps apart: the dungeon is 800 wide, the town 960.
        assertEquals(800, Game.map.width());
        Game.player.setHome((short) 100, (short) 293); // the exit NPC
        frames(2);
        assertEquals(Game.actors[5], Game.pendingDialog);
        game.pointerPressed(320, 300);
        assertEquals(97, GameMenu.state);
        game.pointerPressed(240, 242); // 确定退出副本
        assertEquals(0, Game.currentLevel);
        assertEquals(960, Game.map.width());
    }

    @Test
    public void levelUpCurveAndDamage() throws Exception {
        int level = hero.range[0];
        int next = hero.maxAttacks;
        // maxAttacks victories reach the next level, which also raises maxAttacks.
        hero.addVictory(next);
        frames(1);
        assertEquals(level + 1, hero.range[0]);
        assertTrue(hero.maxAttacks > next);
        int hp = hero.range[2]; // damage: the attack less the defence
        // Cleared before each hit so the timer from an earlier hit does not change the result.
        hero.lockTimer = 0;
        // An attack 10 over the defence range[7] takes exactly 10.
        hero.takeHit(Game.actors[1], hero.range[7] + 10);
        assertEquals(hp - 10, hero.range[2]);
        hp = hero.range[2]; // no more than the defence: a graze of 0..5
        hero.lockTimer = 0;
        hero.takeHit(Game.actors[1], hero.range[7]);
        assertTrue(hp - hero.range[2] >= 0 && hp - hero.range[2] < 6);
        MonsterUnit bandit = (MonsterUnit) Game.actors[1]; // a combo of 200 hits: 攻击力+100%
        Game.varValues[51] = 1;
        hero.range[8] = 0; // no critical hit
        // The combo counts 50 per hit, so 200 hits is 10000.
        hero.combo = 200 * 50;
        hero.heartbeat = 0;
        hero.setHome((short) (bandit.attrs[8] - 40), bandit.attrs[9]);
        hp = bandit.range[2];
        attack(4);
        // Double attack less defence. For example, attack 20 and defence 5 take at least 35.
        assertTrue(hp - bandit.range[2] >= 2 * hero.range[6] - bandit.range[7]);
    }

    @Test
    public void aBanditNextToTheHeroAttacksAndHurtsHimUnlessVar51IsSet() throws Exception {
        MonsterUnit bandit = (MonsterUnit) Game.actors[1];
        hero.setHome((short) (bandit.attrs[8] - 40), bandit.attrs[9]);
        int hp = hero.range[2];
        StringBuilder states = new StringBuilder();
        for (int i = 0; i < 60; i++) {
            frames(1);
            states.append(bandit.attrs[3]);
        }
        // 3, 4 and 5 are the attack states, as in the hero's combo.
        assertTrue(states.toString(), states.indexOf("3") >= 0 || states.indexOf("4") >= 0 || states.indexOf("5") >= 0);
        for (int i = 0; i < 100 && hero.range[2] == hp; i++) {
            hero.setHome((short) (bandit.attrs[8] - 40), bandit.attrs[9]);
            frames(1);
        }
        assertTrue(hero.range[2] < hp);
        hp = hero.range[2];
        Game.varValues[51] = 1; // the perk that MainMenu's delete clears with the purchases
        hero.lockTimer = 0;
        hero.takeHit(bandit, 10000);
        assertEquals(hp, hero.range[2]);
    }

    @Test
    public void aHotkeySkillSpendsManaAndCoolsDown() throws Exception {
        hero.skills[0].level = 1;
        hero.hotkeys[0] = 0; // as GameMenu's skill page assigns it
        ShopManager.activated = true; // without it Player clears the cooldown
        int mp = hero.range[4];
        // Key 49 casts the skill set on hotkeys[0]. State 19 is the cast.
        game.keyPressed(49);
        frames(1);
        game.keyReleased(49);
        assertEquals(19, hero.attrs[3]);
        assertTrue(hero.range[4] < mp);
        int texts = Game.floatTexts.size();
        frames(20);
        hold(49, 1); // too little mana left: float text 9
        assertEquals(texts + 1, Game.floatTexts.size());
        // Mana is at its maximum range[5], so only the cooldown can refuse the cast, and no mana
        // is spent.
        hero.range[4] = hero.range[5];
        hold(49, 1);
        assertEquals("技能还在冷却中", Game.messageText);
        assertEquals(hero.range[5], hero.range[4]);
    }

    @Test
    public void aHotkeyWhileTheHeroWalksCastsTheSkill() throws Exception {
        hero.skills[0].level = 1;
        hero.hotkeys[0] = 0;
        game.keyPressed(4); // walking right
        frames(3);
        // State 1 is walking. The cast below has to interrupt it.
        assertEquals(1, hero.attrs[3]);
        game.keyPressed(49);
        frames(1);
        game.keyReleased(49);
        game.keyReleased(4);
        assertEquals(19, hero.attrs[3]);
    }

    @Test
    public void deathOpensTheDeathScreenAndReturningPutsTheHeroOnTheMap() throws Exception {
        // A 10000 blow kills him. The death screen is state 17 with menu 99.
        hero.takeHit(Game.actors[1], 10000);
        for (int i = 0; i < 200 && Game.gameState != 17; i++) frames(1);
        assertEquals(17, Game.gameState);
        assertEquals(99, GameMenu.state);
        game.pointerPressed(400, 242); // 取消 on the offer popup
        game.pointerPressed(400, 242); // 否: back to the map
        frames(10);
        assertEquals(4, Game.gameState);
        // Back at the level's start x 146, with hp above 0.
        assertEquals(146, Game.player.attrs[8]);
        assertTrue(Game.player.range[2] > 0);
    }
}
