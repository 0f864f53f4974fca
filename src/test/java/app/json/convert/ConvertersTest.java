/*
 * These tests exercise the JSON converters through ValueSerializer and ValueDeserializer. A bean
 * with string, enum, date, int array, set, bean-list, nested-bean and list-array fields must
 * survive a trip through JSON text. Some target types or values must be refused with
 * IllegalArgumentException, and data of the wrong org.json class must give null rather than throw.
 */
package app.json.convert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConvertersTest {

	public enum Seat { EAST, SOUTH }

	public static class Tile {
		public String suit;
		public int rank;
	}

	public static class Player {
		private static final long serialVersionUID = 1L;
		public String name;
		public Seat seat;
		public Date joined;
		public int[] scores;
		public Set<String> tags;
		public List<Tile> hand;
		public Tile drawn;
		public List<String>[] rounds;
	}

	private static Tile tile(String suit, int rank) {
		Tile tile = new Tile();
		tile.suit = suit;
		tile.rank = rank;
		return tile;
	}

	@Test
	public void beanRoundTripsThroughJsonText() throws Exception {
		Player player = new Player();
		player.name = "p1";
		player.seat = Seat.SOUTH;
		// The trailing 123 milliseconds check that the date keeps millisecond precision through
		// the text.
		player.joined = new Date(1700000000123L);
		player.scores = new int[] { 3, -1 };
		// Set.of has no fixed iteration order; the later check compares sets, so the order of the
		// JSON array does not matter.
		player.tags = Set.of("dealer", "east");
		player.hand = List.of(tile("bamboo", 2), tile("dots", 9));
		player.drawn = tile("wind", 1);

		// The serializer's map is written to text and parsed again, so the deserializer sees
		// org.json objects rather than the maps the serializer built.
		String text = new JSONObject((Map) ValueSerializer.toJsonValue(player)).toString();
		Player back = (Player) ValueDeserializer.fromJsonValue(new JSONObject(text), Player.class);

		assertEquals("p1", back.name);
		assertEquals(Seat.SOUTH, back.seat);
		assertEquals(player.joined, back.joined);
		assertArrayEquals(new int[] { 3, -1 }, back.scores);
		assertEquals(Set.of("dealer", "east"), back.tags);
		assertEquals("dots", back.hand.get(1).suit);
		assertEquals(9, back.hand.get(1).rank);
		assertEquals("wind", back.drawn.suit);
		// rounds was never set, and a null field comes back null.
		assertNull(back.rounds);
	}

	@Test
	public void unsupportedTypesAndNamesAreRefused() throws Exception {
		// A raw List target is refused, and so is an array of parameterized lists, the
		// List<String>[] type of rounds.
		assertThrows(IllegalArgumentException.class, () -> ValueDeserializer.fromJsonValue(new JSONArray("[\"a\"]"), List.class));
		assertThrows(IllegalArgumentException.class, () -> ValueDeserializer.fromJsonValue(new JSONArray("[[\"a\"]]"),
				Player.class.getField("rounds").getGenericType()));
		// An enum name that Seat does not declare is refused too.
		assertThrows(IllegalArgumentException.class, () -> ValueDeserializer.fromJsonValue("NORTH", Seat.class));
	}

	@Test
	public void dataOfTheWrongJsonClassGivesNull() throws Exception {
		// Each case hands the converter the wrong org.json class: an array for a bean, and an
		// object for an int[] or a Set<String>.
		assertNull(ValueDeserializer.fromJsonValue(new JSONArray("[]"), Tile.class));
		assertNull(ValueDeserializer.fromJsonValue(new JSONObject("{}"), int[].class));
		assertNull(ValueDeserializer.fromJsonValue(new JSONObject("{}"), Player.class.getField("tags").getGenericType()));
	}
}
