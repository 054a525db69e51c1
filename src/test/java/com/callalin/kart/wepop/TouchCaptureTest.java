/*
 * Checks how CustomTouchListener hands over an AndroidTouchQueue and how that queue stores
 * touches, by reading the queue's private fields m_touchIndex and m_bytes through reflection.
 * handOver attaches the listener to a plain view and lets SetQueueObject deliver the queue through
 * the listener callback. Each test then dispatches events built by twoPointers to that view.
 */
package com.callalin.kart.wepop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.MotionEvent;
import android.view.View;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Touches on the engine's view land in the queue that the engine reads by field name. */
@RunWith(RobolectricTestRunner.class)
public class TouchCaptureTest {
    /**
     * Assigned only by the callback in handOver, which asserts that it is set.
     */
    private AndroidTouchQueue queue;
    private final View view = new View(RuntimeEnvironment.getApplication());

    private void handOver() {
        CustomTouchListener touch = new CustomTouchListener();
        view.setOnTouchListener(touch);
        touch.listener = obj -> queue = (AndroidTouchQueue) obj;
        touch.SetQueueObject();
        assertNotNull(queue);
    }

    /**
     * Looks the field up on AndroidTouchQueue, so owner must be that queue.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = AndroidTouchQueue.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static MotionEvent twoPointers(long time) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 7;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 12.34f;
        coords[0].y = 56.78f;
        coords[1].x = 300f;
        coords[1].y = 400.5f;
        // The masked action is ACTION_POINTER_DOWN, with pointer index 1 packed above
        // ACTION_POINTER_INDEX_SHIFT. getAction returns the combined value, and each stored record
        // is expected to carry it.
        int action = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        return MotionEvent.obtain(0, time, action, 2, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    @Test
    public void eachPointerIsARecordOfTwentyFiveBigEndianBytes() throws Exception {
        handOver();
        queue.SetEnabled(true);
        MotionEvent event = twoPointers(123456789L);
        view.dispatchTouchEvent(event);

        // One event with two pointers fills slots 0 and 1 and leaves the index at 1.
        assertEquals(1, field(queue, "m_touchIndex"));
        ByteBuffer bytes = ByteBuffer.wrap((byte[]) field(queue, "m_bytes"));
        // Each row is {slot, pointer id, x*100, y*100}: 12.34 becomes 1234 and 400.5 becomes
        // 40050. A record holds 1 byte, four ints and one long, which is 25 bytes, read big-endian
        // because that is ByteBuffer's default order.
        int[][] expected = {{0, 0, 1234, 5678}, {1, 7, 30000, 40050}};
        for (int[] pointer : expected) {
            assertEquals(pointer[0], bytes.get());
            assertEquals(event.getAction(), bytes.getInt());
            assertEquals(pointer[1], bytes.getInt());
            assertEquals(pointer[2], bytes.getInt());
            assertEquals(pointer[3], bytes.getInt());
            assertEquals(123456789L, bytes.getLong());
        }
    }

    @Test
    public void aDisabledQueueKeepsNothingAndAFullOneWrapsToTheFirstSlot() throws Exception {
        handOver();
        view.dispatchTouchEvent(twoPointers(1));
        // While disabled, the index stays at -1 and no record is written.
        assertEquals(-1, field(queue, "m_touchIndex"));

        queue.SetEnabled(true);
        // Fifteen two-pointer events fill slots 0 to 29. The sixteenth event's single record goes
        // back to slot 0 while m_touchIndex reads 30. Offset 17 (1 + 4*4) is the time inside a
        // record, so slot 0 now holds 99 and slot 29 still holds the fifteenth event's time.
        for (long t = 1; t <= 15; t++) view.dispatchTouchEvent(twoPointers(t));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 99, MotionEvent.ACTION_DOWN, 1f, 2f, 0));
        ByteBuffer bytes = ByteBuffer.wrap((byte[]) field(queue, "m_bytes"));
        assertEquals(30, field(queue, "m_touchIndex"));
        assertEquals(99L, bytes.getLong(17));
        assertEquals(15L, bytes.getLong(29 * 25 + 17));
    }
}
