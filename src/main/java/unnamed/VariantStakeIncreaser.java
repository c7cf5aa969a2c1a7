package unnamed;

public final class VariantStakeIncreaser extends PartyDataBase {

	/**
	 * Prefixes the key by game type: 1 adds "g", 2 adds "bg", and other types leave it
	 * unchanged.
	 */
	public final void increase(String key) {
		BackgammonGame game = (BackgammonGame) TableManager.getCurrentTable();
		String prefix = "";
		switch (game.gameType) {
			case 1:
				prefix = "g";
				break;
			case 2:
				prefix = "bg";
				break;
		}
		System.out.println("===> increase for: " + prefix + key);
		super.increase(prefix + key);
	}
}
