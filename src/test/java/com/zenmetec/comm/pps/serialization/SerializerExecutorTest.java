/*
 * Round-trips an object through SerializerExecutor by serializer name. Ticket has no no-argument
 * constructor and is not registered, so the test depends on the KryoFactory settings that allow
 * both.
 */
package com.zenmetec.comm.pps.serialization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.Serializable;

import org.junit.Test;

public class SerializerExecutorTest {

    /** 无默认构造方法, 未向KRYO注册 */
    static class Ticket implements Serializable {
        final String id;
        final long[] sizes;

        Ticket(String id, long[] sizes) {
            this.id = id;
            this.sizes = sizes;
        }
    }

    @Test
    public void kryoRoundTripByName() {
        Ticket ticket = new Ticket("pps", new long[] { 3, 5 });
        // The two names differ only in case; SerializerType.fromString ignores case, so both
        // select KRYO_BINARY.
        Ticket copy = SerializerExecutor.deserialize(SerializerExecutor.serialize(ticket, "kryo_binary"), "KRYO_BINARY");
        assertEquals(ticket.id, copy.id);
        assertArrayEquals(ticket.sizes, copy.sizes);
        // An unknown name makes fromString return null, and serialize then returns null rather
        // than throwing.
        assertNull(SerializerExecutor.serialize(ticket, "JSON"));
    }
}
