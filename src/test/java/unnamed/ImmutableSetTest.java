/*
 * Tests ImmutableSet and its forms: of, copyOf and the builder must hold the distinct elements in
 * first-seen order, collapse to SingletonSet or the shared empty() instance, and size RegularSet's
 * hash table by the distinct count. Every form must refuse mutation with
 * UnsupportedOperationException and null elements with NullPointerException. A minimal anonymous
 * ImmutableMap over a set of entries reaches the key and value views, which copyOf must copy
 * rather than reuse.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class ImmutableSetTest {

	/**
	 * Checks equality in both directions, equal hash codes, equal size and membership, so a set
	 * that equals a HashSet only one way or hashes differently fails.
	 */
	private static void assertSameSet(Set<?> expected, ImmutableSet<?> actual) {
		assertEquals(expected, actual);
		assertEquals(actual, expected);
		assertEquals(expected.hashCode(), actual.hashCode());
		assertEquals(expected.size(), actual.size());
		for (Object e : expected) {
			assertTrue(actual.contains(e));
		}
	}

	@Test
	public void ofCopyOfAndBuilderHoldTheDistinctElementsInInsertionOrder() {
		// Eight arguments with "e" twice leave seven distinct elements.
		ImmutableSet<String> six = ImmutableSet.of("f", "e", "d", "c", "b", "a", "z", "e");
		assertSameSet(new HashSet<>(Arrays.asList("a", "b", "c", "d", "e", "f", "z")), six);
		// Iteration follows first insertion, not hash order; the second "e" is dropped in place.
		assertEquals(Arrays.asList("f", "e", "d", "c", "b", "a", "z"), new ArrayList<>(six));
		assertFalse(six.contains("y"));
		// contains(null) answers false instead of throwing, unlike the factories.
		assertFalse(six.contains(null));
		assertEquals(ImmutableSet.of(1, 2, 3, 4, 5, 6), ImmutableSet.of(6, 5, 4, 3, 2, 1));
		assertNotEquals(ImmutableSet.of(1, 2, 3, 4, 5, 6), ImmutableSet.of(1, 2, 3, 4, 5, 7));
		assertNotEquals(ImmutableSet.of(1, 2, 3, 4, 5, 6), new HashSet<>(Arrays.asList(1, 2, 3, 4, 5)));
		// A set never equals a list, even one with the same elements.
		assertNotEquals(ImmutableSet.of(1, 2, 3, 4, 5, 6), Arrays.asList(1, 2, 3, 4, 5, 6));

		ImmutableSet<Integer> copy = ImmutableSet.copyOf(Arrays.asList(3, 1, 3, 2, 1));
		assertSameSet(new HashSet<>(Arrays.asList(1, 2, 3)), copy);
		// copyOf keeps each value at its first occurrence: 3, 1, 2.
		assertEquals(Arrays.asList(3, 1, 2), new ArrayList<>(copy));

		ImmutableSet<Integer> built = ImmutableSet.<Integer>builder().add(7).addAll(Arrays.asList(8, 7, 9)).build();
		assertSameSet(new HashSet<>(Arrays.asList(7, 8, 9)), built);
		// toString lists the elements in insertion order.
		assertEquals("[7, 8, 9]", built.toString());
	}

	@Test
	public void duplicatesCollapseToTheSingletonAndEmptyForms() {
		ImmutableSet<String> one = ImmutableSet.copyOf(Arrays.asList("x", "x", "x"));
		// Three equal elements collapse to one, giving a SingletonSet instead of a table.
		assertTrue(one instanceof SingletonSet);
		assertSameSet(Collections.singleton("x"), one);
		assertTrue(ImmutableSet.of("", "", "", "", "", "") instanceof SingletonSet);
		assertSameSet(Collections.singleton(""), ImmutableSet.of("", "", "", "", "", ""));
		assertSameSet(Collections.singleton(4), ImmutableSet.of(4));
		assertEquals(Arrays.asList(4), new ArrayList<>(ImmutableSet.of(4)));

		// An empty source yields the very same empty() instance, hence assertSame.
		assertSame(ImmutableSet.empty(), ImmutableSet.copyOf(new ArrayList<String>()));
		assertSame(ImmutableSet.empty(), ImmutableSet.builder().build());
		assertSameSet(Collections.emptySet(), ImmutableSet.empty());
		assertFalse(ImmutableSet.empty().iterator().hasNext());
		assertNotEquals(ImmutableSet.empty(), ImmutableSet.of(1));
	}

	@Test
	public void tableShrinksWhenDuplicatesLowerTheCount() {
		// Six elements need a table of 16; the five distinct ones fit in 8.
		RegularSet<Integer> set = (RegularSet<Integer>) ImmutableSet.of(1, 2, 3, 4, 5, 5);
		// table is read directly, so it is visible from this package.
		assertEquals(8, set.table.length);
		assertSameSet(new HashSet<>(Arrays.asList(1, 2, 3, 4, 5)), set);
		assertEquals(16, ((RegularSet<?>) ImmutableSet.of(1, 2, 3, 4, 5, 6)).table.length);
		// Colliding hashes probe onward and are still found.
		List<String> colliding = Arrays.asList("AaAa", "AaBB", "BBAa", "BBBB");
		// These four strings share one String.hashCode, so each insert after the first probes past
		// occupied slots.
		assertSameSet(new HashSet<>(colliding), ImmutableSet.copyOf(colliding));
	}

	@Test
	public void mutationAndNullsAreRefused() {
		// One set of each form: a regular table, a singleton and the empty set.
		List<Set<Integer>> sets = Arrays.asList(ImmutableSet.of(1, 2, 3, 4, 5, 6), ImmutableSet.of(1),
				ImmutableSet.<Integer>empty());
		for (Set<Integer> set : sets) {
			// Every mutator, including remove through an iterator, must throw
			// UnsupportedOperationException, whatever the set's size.
			for (Runnable mutation : Arrays.<Runnable>asList(() -> set.add(9), () -> set.remove(1),
					() -> set.addAll(Arrays.asList(9)), () -> set.removeAll(Arrays.asList(1)),
					() -> set.retainAll(Arrays.asList(1)), set::clear, () -> set.iterator().remove())) {
				try {
					mutation.run();
					// Reached only when the mutation returned normally.
					fail("mutated " + set);
				} catch (UnsupportedOperationException expected) {
				}
			}
		}
		// Null is refused at every entry point, including in the middle of a six-element of and in
		// either half of a map entry.
		for (Runnable nullUse : Arrays.<Runnable>asList(() -> ImmutableSet.of((Object) null),
				() -> ImmutableSet.of(1, 2, 3, null, 5, 6), () -> ImmutableSet.copyOf(Arrays.asList(1, null)),
				() -> ImmutableSet.builder().add(null), () -> ImmutableMap.entryOf(null, 1),
				() -> ImmutableMap.entryOf(1, null))) {
			try {
				nullUse.run();
				fail();
			} catch (NullPointerException expected) {
			}
		}
	}

	/** The smallest map over a set of entries, to reach the key and value views. */
	private static ImmutableMap<String, Integer> mapOf(Map.Entry<String, Integer>... entries) {
		// The three entries differ, so copyOf keeps all three in the given order.
		final ImmutableSet<Map.Entry<String, Integer>> set = ImmutableSet.copyOf(Arrays.asList(entries));
		return new ImmutableMap<String, Integer>() {
			public boolean isPartialView() { return false; }
			// The only hook that supplies entries; the test relies on ImmutableMap deriving its
			// key and value views, equality and toString from this set.
			ImmutableSet<Map.Entry<String, Integer>> createEntries() { return set; }
			// Scans values() in entry order.
			public boolean containsValue(Object value) { return values().stream().anyMatch(value::equals); }
			// Linear scan by key over the entry set; null when the key is absent.
			public Integer get(Object key) {
				for (Map.Entry<String, Integer> e : set) if (e.getKey().equals(key)) return e.getValue();
				return null;
			}
			public int size() { return set.size(); }
		};
	}

	@Test
	public void copyOfReusesAFullImmutableSetAndCopiesAView() {
		ImmutableSet<Integer> set = ImmutableSet.copyOf(Arrays.asList(1, 2));
		// A full ImmutableSet passed to copyOf comes back as the same instance.
		assertSame(set, ImmutableSet.copyOf(set));

		ImmutableMap<String, Integer> map = mapOf(ImmutableMap.entryOf("a", 1), ImmutableMap.entryOf("b", 2),
				ImmutableMap.entryOf("c", 1));
		Map<String, Integer> expected = new HashMap<>();
		expected.put("a", 1);
		expected.put("b", 2);
		expected.put("c", 1);
		assertEquals(expected, map);
		assertEquals(map, expected);
		assertEquals(expected.hashCode(), map.hashCode());
		assertEquals("{a=1, b=2, c=1}", map.toString());
		// values() keeps duplicates and entry order: 1 appears for both a and c.
		assertEquals(Arrays.asList(1, 2, 1), new ArrayList<>(map.values()));
		assertTrue(map.values().contains(2));

		ImmutableSet<String> keys = map.getKeys();
		assertSameSet(expected.keySet(), keys);
		ImmutableSet<String> copied = ImmutableSet.copyOf(keys);
		// The key set is not reused; copyOf builds a new RegularSet holding the same keys.
		assertNotSame(keys, copied);
		assertTrue(copied instanceof RegularSet);
		assertSameSet(expected.keySet(), copied);
		try {
			// Entries are read-only, so setValue throws.
			ImmutableMap.entryOf("a", 1).setValue(5);
			fail();
		} catch (UnsupportedOperationException expectedFailure) {
		}
	}
}
