/*
 * Tests two read-only helpers: SubArrayView, an iterator over part of an array, and MappedList, a
 * range of a source list given by a ListSpec whose reads pass each value through transform. Slices
 * keep the transform and count indices from their own start.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;

public class ListViewsTest {

	@Test
	public void subArrayViewReadsFromItsPositionShiftedByTheOffset() {
		Object[] array = { "a", "b", "c", "d", "e", "f" };
		// With these arguments the view yields array[3] and array[4], then is exhausted.
		SubArrayView view = new SubArrayView(3, 1, array, 2);
		assertEquals("d", view.next());
		assertEquals("e", view.next());
		assertFalse(view.hasNext());
		try {
			// Reading past the end throws NoSuchElementException rather than returning null.
			view.next();
			fail();
		} catch (NoSuchElementException expected) {
		}
	}

	@Test
	public void mappedListTransformsItsRangeAndSlicesKeepTheTransform() {
		List<String> source = Arrays.asList("a", "b", "c", "d", "e", "f");
		// The range covers b through e of the source, four elements.
		MappedList list = new MappedList(new ListSpec(source, 1, 4)) {
			Object transform(Object value) {
				return ((String) value).toUpperCase();
			}
		};
		assertEquals(Arrays.asList("B", "C", "D", "E"), list);
		// Slice bounds are relative to the mapped list, so 1 to 3 gives C and D.
		List slice = list.slice(1, 3);
		assertEquals(Arrays.asList("C", "D"), slice);
		assertEquals(Arrays.asList("D"), slice.subList(1, 2));
		assertEquals(new ArrayList<>(), slice.subList(2, 2));
		// Index 4 is past the four elements, -1 is before the slice, subList(1, 3) runs past its
		// two, and add is unsupported.
		for (Runnable outside : Arrays.<Runnable>asList(() -> list.get(4), () -> slice.get(-1),
				() -> slice.subList(1, 3), () -> list.add("g"))) {
			try {
				outside.run();
				fail();
			} catch (IndexOutOfBoundsException | UnsupportedOperationException expected) {
			}
		}
	}
}
