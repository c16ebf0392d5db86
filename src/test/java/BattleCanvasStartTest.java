import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleCanvasStartTest {
	@Test
	public void startReachesMainMenuAndSavesFirstRecord() throws Exception {
		Phone p = Phone.start(true);
		assertTrue(p.canvas instanceof BattleCanvas);
		assertEquals(240, p.canvas.getWidth());
		p.toMenu();
		assertEquals(1, p.num("battleMode"));
		assertEquals(1, p.num("menuIndex"));
		assertArrayEquals(new byte[] { 1, 1, 1, 1, 1, 1, 1, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 7, (byte) 0xD0, 1, 1, 1, 1 },
				p.record());
	}
}
