package app.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.Stage;

@RunWith(RobolectricTestRunner.class)
public class JsonObjectTest {

	@After
	public void tearDown() {
		Stage.stop();
	}

	@Test
	public void putTakesTheValueFirstAndAMissingKeyThrows() {
		JsonObject json = new JsonObject(new JsonObject().put("anonymous", "login_id").toString());
		assertEquals("anonymous", json.getString("login_id"));
		assertThrows(JsonException.class, () -> json.getString("anonymous"));
	}
}
