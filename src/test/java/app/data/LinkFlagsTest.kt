/*
 * Bit 1 is fetched and bit 2 is deleted. From 2, setting fetched gives 3, clearing deleted then
 * gives 1, and clearing fetched gives 0. Each setter therefore updates the stored flags and
 * returns the new value.
 */
package app.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LinkFlagsTest {
    @Test
    fun fetchedAndDeletedBitsAreSetAndClearedAlone() {
        val flags = LinkFlags(2)
        assertTrue(flags.isDeleted)
        assertFalse(flags.isFetched)
        assertEquals(3, flags.setFetched(true))
        assertEquals(1, flags.setDeleted(false))
        assertTrue(flags.isFetched)
        assertEquals(0, flags.setFetched(false))
        assertEquals(0, LinkFlags().flags)
    }
}
