/*
 * Checks that JsonObject.put takes the value first, through a toString round trip, and that
 * getString on an absent key throws JsonException.
 */
package app.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class JsonObjectTest {

	@Test
	public void putTakesTheValueFirstAndAMissingKeyThrows() {
		JsonObject json = new JsonObject(new JsonObject().put("anonymous", "login_id").toString());
		assertEquals("anonymous", json.getString("login_id"));
		assertThrows(JsonException.class, () -> json.getString("anonymous"));
	}
}
