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
		// The intro runs by itself until it blinks its last frame (steps 12 and 13), then one key.
		p.until(() -> p.num("introStep") == 12 || p.num("introStep") == 13, 15000).press(-5).waitFor("phase", 1, 5000);
		assertEquals(1, p.num("phase"));
		assertEquals(1, p.num("menuIndex"));
		assertArrayEquals(new byte[] { 1, 1, 1, 1, 1, 1, 1, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 7, (byte) 0xD0, 1, 1, 1, 1 },
				p.record());
	}
}
