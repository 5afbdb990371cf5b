/*
 * Reads and writes a level 1 LZ stream. compress writes a 9-byte header, then groups of up to 31
 * items, each group led by a 4-byte control word whose bits mark which items are back-references
 * and which are literal bytes. A back-reference names a slot in a 4096-entry table of earlier
 * positions rather than an offset. For that reason compress and decompress must fill their tables
 * with the same positions in the same order, through the shared register and hash.
 */
package com.zenmetec.comm.pps.compress;

import com.zenmetec.comm.pps.excepiton.ProtocolException;

import java.util.Arrays;

/**
 * @文件名称: QuickLz.java
 * @类路径: com.zenmetec.comm.pps.compress
 * @描述: QuickLZ 1.5 第1级压缩流(非流式)的读写, 与服务端的QuickLZ互通
 * 
 */
public class QuickLz {

    /** 9字节报文头: 标志、整个流长度、解压后长度 **/
    private static final int HEADER_LENGTH = 9;
    /** 标志位: 第6位恒为1, 第2-3位为级别1, 第1位表示9字节报文头 **/
    private static final int FLAG_STORED = 0x46;
    private static final int FLAG_COMPRESSED = 0x01;
    private static final int HASH_SIZE = 4096;
    /** 控制字的标志位,每个控制字管31项 **/
    private static final int CWORD_MARKER = 0x80000000;
    private static final int CWORD_ITEMS = 31;
    /** 末尾11字节之内不再开始匹配, 匹配至少在末尾4字节之前结束 **/
    private static final int LAST_MATCH_START = 11;
    private static final int UNCOMPRESSED_END = 4;
    private static final int MIN_MATCH = 3;
    private static final int MAX_SHORT_MATCH = 17;
    private static final int MAX_MATCH = 255;

    /**
     * 压缩
     * @param source 原数据
     * @param level 压缩级别, 只写第1级
     * @return QuickLZ流, 空数据返回空数组
     */
    public static byte[] compress(byte[] source, int level) {
        int size = source.length;
        // Empty input gives an empty array with no header.
        if (size == 0) {
            return new byte[0];
        }
        int[] table = newTable();
        int lastHashed = -1;
        // The worst case is all literals: the header, every byte, and one control word per 31
        // items plus a spare. For example, 62 bytes need at most 9 + 62 + 12 = 83.
        byte[] dst = new byte[HEADER_LENGTH + size + 4 * (size / CWORD_ITEMS + 1)];
        int cwordPos = HEADER_LENGTH;
        int out = cwordPos + 4;
        int cword = 0;
        int items = 0;
        int src = 0;
        while (src < size) {
            if (items == CWORD_ITEMS) {
                writeInt(dst, cwordPos, cword | CWORD_MARKER);
                cwordPos = out;
                out += 4;
                cword = 0;
                items = 0;
            }
            int length = 0;
            // A match may start only while at least 11 bytes remain, so the tail is always written
            // as literals.
            if (src <= size - LAST_MATCH_START) {
                // 与解压端同步: 查找时只登记到当前位置前3字节
                lastHashed = register(source, table, lastHashed, src - MIN_MATCH);
                int hash = hash(source, src);
                int match = table[hash];
                if (match >= 0) {
                    // Caps the match at 255 so its length fits in one byte, and ends it 4 bytes
                    // before the end of the data.
                    int max = Math.min(MAX_MATCH, size - UNCOMPRESSED_END - src);
                    while (length < max && source[match + length] == source[src + length]) {
                        length++;
                    }
                }
                if (length >= MIN_MATCH) {
                    cword |= 1 << items;
                    // Packs the table slot above a 4-bit length. Slot 0x123 with length 5 gives
                    // 0x1233, written as 0x33 then 0x12. For lengths 18 to 255 the nibble is 0 and
                    // the length goes in a third byte.
                    int v = hash << 4 | (length <= MAX_SHORT_MATCH ? length - 2 : 0);
                    dst[out++] = (byte) v;
                    dst[out++] = (byte) (v >>> 8);
                    if (length > MAX_SHORT_MATCH) {
                        dst[out++] = (byte) length;
                    }
                    // Registers positions up to the match start and then skips the matched bytes;
                    // decompress does the same, so both tables agree.
                    register(source, table, lastHashed, src);
                    lastHashed = src + length - 1;
                    src += length;
                }
            }
            if (length < MIN_MATCH) {
                dst[out++] = source[src++];
            }
            items++;
        }
        writeInt(dst, cwordPos, cword | CWORD_MARKER);

        byte[] stream;
        // The compressed form is kept only when it is shorter than storing the data after a
        // header; otherwise the raw copy is stored instead.
        if (out < HEADER_LENGTH + size) {
            stream = Arrays.copyOf(dst, out);
            stream[0] = FLAG_STORED | FLAG_COMPRESSED;
        } else {
            // 压缩不划算时原样存储
            stream = new byte[HEADER_LENGTH + size];
            System.arraycopy(source, 0, stream, HEADER_LENGTH, size);
            stream[0] = FLAG_STORED;
        }
        writeInt(stream, 1, stream.length);
        writeInt(stream, 5, size);
        return stream;
    }

    /**
     * 解压
     * @param source QuickLZ流, 3字节或9字节报文头
     * @return 原数据
     * @throws ProtocolException 非第1级的流
     */
    public static byte[] decompress(byte[] source) throws ProtocolException {
        if (source.length == 0) {
            return new byte[0];
        }
        int flags = source[0];
        // Bits 2-3 of the flag byte give the level. For 0x47 they read 1; any other value is
        // rejected.
        if ((flags >> 2 & 3) != 1) {
            throw new ProtocolException("QuickLZ level " + (flags >> 2 & 3) + " is not supported");
        }
        boolean longHeader = (flags & 2) != 0;
        // Bit 1 selects the 9-byte header with a 4-byte size. Otherwise a 3-byte header holds the
        // size in byte 2, which limits it to 255.
        int src = longHeader ? HEADER_LENGTH : 3;
        int size = longHeader ? readInt(source, 5) : source[2] & 0xFF;
        if ((flags & FLAG_COMPRESSED) == 0) {
            return Arrays.copyOfRange(source, src, src + size);
        }
        byte[] dst = new byte[size];
        int[] table = newTable();
        int lastHashed = -1;
        // Starting at 1 forces a control word to be read first. compress sets bit 31 of every
        // word, so after 31 unsigned shifts the word is 1 again and the next one is read.
        int cword = 1;
        int out = 0;
        while (out < size) {
            if (cword == 1) {
                cword = readInt(source, src);
                src += 4;
            }
            if ((cword & 1) == 1) {
                int v = (source[src] & 0xFF) | (source[src + 1] & 0xFF) << 8;
                src += 2;
                int length = v & 0xF;
                length = length != 0 ? length + 2 : source[src++] & 0xFF;
                int match = table[v >>> 4];
                // Copying byte by byte lets a match overlap the bytes it is writing, which repeats
                // a short run.
                for (int i = 0; i < length; i++) {
                    dst[out + i] = dst[match + i];
                }
                register(dst, table, lastHashed, out);
                out += length;
                lastHashed = out - 1;
            } else {
                dst[out++] = source[src++];
                // A position is hashed only once its third byte is decoded, which matches compress
                // registering positions three bytes behind its read point.
                lastHashed = register(dst, table, lastHashed, out - MIN_MATCH);
            }
            cword >>>= 1;
        }
        return dst;
    }

    private static int[] newTable() {
        int[] table = new int[HASH_SIZE];
        Arrays.fill(table, -1);
        return table;
    }

    /**
     * 登记lastHashed之后直到upTo的各位置
     * @return 最后登记的位置
     */
    private static int register(byte[] b, int[] table, int lastHashed, int upTo) {
        while (lastHashed < upTo) {
            lastHashed++;
            table[hash(b, lastHashed)] = lastHashed;
        }
        return lastHashed;
    }

    private static int hash(byte[] b, int p) {
        int f = (b[p] & 0xFF) | (b[p + 1] & 0xFF) << 8 | (b[p + 2] & 0xFF) << 16;
        return ((f >>> 12) ^ f) & (HASH_SIZE - 1);
    }

    private static int readInt(byte[] b, int p) {
        return (b[p] & 0xFF) | (b[p + 1] & 0xFF) << 8 | (b[p + 2] & 0xFF) << 16 | (b[p + 3] & 0xFF) << 24;
    }

    private static void writeInt(byte[] b, int p, int v) {
        for (int i = 0; i < 4; i++) {
            b[p + i] = (byte) (v >>> (8 * i));
        }
    }
}
