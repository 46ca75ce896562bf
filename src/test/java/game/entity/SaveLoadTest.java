package game.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.yc.framework.J2meTestRunner;
import com.yc.framework.core.YiCaiGameActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** 存档后重启应用 (同一存储上的新活动), 继续游戏读回每一项. */
@RunWith(J2meTestRunner.class)
public class SaveLoadTest {

	@After
	public void tearDown() {
		Game.canvas = null;
		YiCaiGameActivity.currentActivity = null;
	}

	@Test
	public void continueAfterRestartRestoresTheSave() throws Exception {
		// The reset comes first, so the save holds only what this test sets.
		MainMenuTest.startApp();
		MainMenuTest.newGame();
		Player p = Game.player;
		Game.gold = 4321;
		Game.diamonds = 77;
		p.range[0] = 6;
		p.attrs[8] = 300;
		p.attrs[9] = 320;
		Equipment sword = Equipment.createItem((short) 1, (short) 5);
		p.addEquip(sword, false);
		p.equipItem(sword);
		// Three are added as one stack, so the bag holds one entry.
		p.addStack(Equipment.createItem((short) 0, (short) 0), 3);
		p.skills[2].level = 4;
		p.hotkeys[1] = 2;
		// Activating halo 3 unlocks it at level 1.
		Halo.activate((byte) 3);
		Equipment stored = Equipment.createItem((short) 1, (short) 10);
		MainMenu.storedEquipment.put(String.valueOf(stored.getCode()), stored);
		Game.varValues[30] = 9;
		Game.varValues[52] = 4;
		Game.stageFlags[0][2] = true;
		Game.dungeonUnlocked[1][0] = true;
		Game.dungeonStars[1][0] = 3;
		Game.unlockFlags[0] = true;
		Game.slotFlags[0][5] = true;
		SaveManager.slotPlayTime[0] = 3600;
		Player.statBonus[1] = 12;
		// A copy of the slots as saved, to compare with the reloaded player.
		int[] equipped = p.equipSlots.clone();
		Game.saveGame();

		// 重启
		MainMenuTest.startApp();

		assertTrue(MainMenu.hasSave);
		// With a save present, the start button continues: state 4 at once, with no story.
		MainMenuTest.tap(320, 112);
		assertEquals(4, Game.gameState);
		p = Game.player;
		assertNotNull(p);
		assertEquals(4321, Game.gold);
		assertEquals(77, Game.diamonds);
		assertEquals(0, Game.currentLevel);
		assertEquals(6, p.range[0]);
		assertEquals(300, p.attrs[8]);
		assertEquals(320, p.attrs[9]);
		assertArrayEquals(equipped, p.equipSlots);
		assertNotNull(p.inventory.get(String.valueOf(sword.getCode())));
		assertEquals(1, p.bag.size());
		assertEquals(4, p.skills[2].level);
		assertEquals(2, p.hotkeys[1]);
		assertTrue(Halo.haloUnlocked[3]);
		assertEquals(1, Halo.haloLevels[3]);
		assertTrue(MainMenu.storedEquipment.containsKey(String.valueOf(stored.getCode())));
		assertEquals(9, Game.varValues[30]);
		assertEquals(4, Game.varValues[52]);
		assertTrue(Game.stageFlags[0][2]);
		assertTrue(Game.dungeonUnlocked[1][0]);
		assertEquals(3, Game.dungeonStars[1][0]);
		assertTrue(Game.unlockFlags[0]);
		assertTrue(Game.slotFlags[0][5]);
		assertEquals(3600, SaveManager.slotPlayTime[0]);
		assertEquals(12, Player.statBonus[1]);
	}
}
