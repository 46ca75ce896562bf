package game.entity;

import java.io.DataInputStream;

public final class Config {

	/**
	 * Indexed by the id byte of each record. A negative id throws ArrayIndexOutOfBoundsException,
	 * and a repeated id replaces the earlier entry.
	 */
	public static Config[] entries = new Config[127];
	public static int selected = -1;
	public static String introLabel = "任务简介:";
	public static String rewardLabel = "任务奖励:";
	public byte category = -1;
	public String title;
	public String summary;
	public String intro;
	public String rewardDescription;

	// === 奖励属性 ===
	public short bonusType = -32768;
	public byte bonusSubtype;
	public short bonusAmount;

	// === 第二项奖励属性 ===
	public short rewardType = -32768;
	public byte rewardSubtype;
	public short rewardAmount;

	// === 物品奖励(类别 0) ===
	public short itemType = -32768;
	public short itemAmount;

	// === 物品奖励(类别 1) ===
	public short extraType = -32768;
	public short extraAmount;
	public short status;

	/**
	 * Reads a short count, then that many records: id byte, category byte, four UTF strings, then
	 * four optional reward blocks. Each block is led by a flag byte and is read only when the flag
	 * is exactly 1. A skipped block keeps its type at Short.MIN_VALUE, which describeReward treats
	 * as "no reward". The read order must match the file. A count of zero or less reads nothing.
	 */
	public static void loadAll(DataInputStream inputStream) throws Exception {
		int i = 0;
		short count = inputStream.readShort();
		while (i < count) {
			byte configId = inputStream.readByte();
			byte categoryId = inputStream.readByte();

			Config config = entries[configId] = new Config();
			config.category = categoryId;
			config.title = inputStream.readUTF();
			config.summary = inputStream.readUTF();
			config.intro = inputStream.readUTF();
			config.rewardDescription  = inputStream.readUTF();

			if (inputStream.readByte() == 1) {
				config.bonusType = inputStream.readShort();
				config.bonusSubtype = inputStream.readByte();
				config.bonusAmount = inputStream.readShort();
			}

			if (inputStream.readByte() == 1) {
				config.rewardType = inputStream.readShort();
				config.rewardSubtype = inputStream.readByte();
				config.rewardAmount = inputStream.readShort();
			}

			if (inputStream.readByte() == 1) {
				config.itemType = inputStream.readShort();
				config.itemAmount = inputStream.readShort();
			}

			if (inputStream.readByte() == 1) {
				config.extraType = inputStream.readShort();
				config.extraAmount = inputStream.readShort();
			}

			++i;
		}
	}

	/**
	 * Builds one entry per set reward. For example, bonusType 10 with amount 50 gives "金钱+50;". An
	 * unknown type code gets only its number. With nothing set it returns "没有奖励!". trim drops the
	 * trailing spaces left by the item separators.
	 */
	public final String describeReward() {
		StringBuffer sb = new StringBuffer();

		if (this.bonusType != Short.MIN_VALUE) {
			switch (this.bonusType) {
			case 0:
				sb.append("等级+");
				break;
			case 2:
				sb.append("生命值+");
				break;
			case 3:
				sb.append("最大生命值+");
				break;
			case 4:
				sb.append("体力值+");
				break;
			case 5:
				sb.append("最大体力值+");
				break;
			case 9:
				sb.append("经验值+");
				break;
			case 10:
				sb.append("金钱+");
				break;
			}
			sb.append(this.bonusAmount);
			sb.append(";");
		}

		if (this.rewardType != Short.MIN_VALUE) {
			switch (this.rewardType) {
			case 0:
				sb.append("等级+");
				break;
			case 2:
				sb.append("生命值+");
				break;
			case 3:
				sb.append("最大生命值+");
				break;
			case 4:
				sb.append("体力值+");
				break;
			case 5:
				sb.append("最大体力值+");
				break;
			case 9:
				sb.append("经验值+");
				break;
			case 10:
				sb.append("金钱+");
				break;
			}
			sb.append(this.rewardAmount);
			sb.append(";");
		}

		if (this.itemType != Short.MIN_VALUE) {
			// Item names come from group 0 for itemType and group 1 for extraType.
			sb.append(Equipment.createItem((short) 0, this.itemType).getName());
			sb.append(" * ");
			sb.append(this.itemAmount);
			sb.append(";  ");
		}
		if (this.extraType != Short.MIN_VALUE) {
			sb.append(Equipment.createItem((short) 1, this.extraType).getName());
			sb.append(" * ");
			sb.append(this.extraAmount);
			sb.append(" ; ");
		}

		if (sb.length() == 0) {
			sb.append("没有奖励!");
		}

		return sb.toString().trim();
	}

	/**
	 * key = 任务简介标签 & 任务简介 &&
	 */
	public final String buildKey() {
		// For a summary "abc" this gives "任务简介:&abc&&". A null summary appears as "null".
		String key = "";

		key += introLabel + "&" + summary + "&&";

		return key;
	}

	/**
	 * Appending to "" returns the text "null" for a null intro, never null itself.
	 * getRewardDescription does the same.
	 */
	public final String getIntro() {
		String ss = "";

		ss += this.intro;

		return ss;
	}

	public final String getRewardDescription() {

		String ss = "";
		ss += this.rewardDescription;
		return ss;
	}
}
