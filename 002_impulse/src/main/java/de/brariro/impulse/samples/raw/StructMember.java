/*
 * Holds one typed, identified value of a hierarchical sample and converts it to and from a compact
 * byte form. Reading goes through the constructor that takes a legend and a PackedBytes cursor.
 * That constructor decodes an id, a type byte and a length prefix, moves the cursor past the
 * member, then decodes the payload by the low four type bits. Writing takes two steps: pack
 * computes and caches the payload bytes and the total encoded size, then write copies the header
 * and payload into a target buffer, so pack must run first on the same state. setValue clears that
 * cache, and struct values recurse through their nested members in both directions.
 */
package de.brariro.impulse.samples.raw;

import de.brariro.impulse.samples.IMemberDescriptor;
import de.brariro.impulse.samples.IRawValue;
import de.brariro.impulse.samples.ISample;
import de.brariro.impulse.samples.ISamples;
import de.brariro.impulse.samples.ISamplesLegend;
import de.brariro.impulse.samples.base.PackedSamples;
import de.brariro.impulse.samples.formatter.ISamplesFormatter;
import de.brariro.impulse.samples.legend.MemberDescriptor;
import de.brariro.toolkits.core.Assert;
import de.brariro.toolkits.core.Utils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collections;
import java.util.List;

/**
 *     A 'StructMember'.
 *     <p>
 *     This class is used for creating samples with a hierarchical structure. Each 'StructMember' has a member id
 *     and a type, and may refer to a member descriptor of a legend. A sequence of 'StructMember' instances is
 *     summarized as a 'Struct'. A member can be packed into a byte sequence and read back from it.
 *     </p>
 */
public class StructMember implements IRawValue {

    // ***************************************************************************************************
    // *     Inner
    // ***************************************************************************************************
    /**
     *        A holder of packed bytes with byte range information.
     *
     */
    public static final class PackedBytes {
        
        /**
         *         The bytes
         */
        byte[] bytes;
        
        /**
         *         The start position.
         */
        int start;
        
        /**
         *         The end position.
         */
        int end;
        
        /**
         *         The current position
         */
        int pos;

        /**
         *         Default Constructor
         * @param bytes Reference to buffer
         * @param off Offset in buffer
         * @param len The number of bytes to hold
         */
        public PackedBytes(byte[] bytes, int off, int len) {
            super();
            // pos starts at off, so used() is 0 until a reader advances it; end is exclusive, e.g.
            // off 10 and len 5 cover positions 10 to 14.
            this.bytes = bytes;
            this.pos = off;
            this.start = off;
            this.end = off+len;
        }
        
        /**
         *         Returns whether there are more data to process.
         *
         * @return TRUE when there are more data
         * 
         */
        public boolean hasMore() {
            // The reading constructor sets pos to the end of each member it decodes, so a loop
            // over members ends once every byte up to end has been taken.
            return pos < end;
        }
        
        /**
         *         Returns the number of processed bytes.
         *
         * 
         * @return the number of processed bytes
         */
        public int used() {
            // Counts from start rather than from zero: after members totalling 7 bytes are read
            // from off 10, pos is 17 and used() is 7.
            return pos - start;
        }
        
    }
    
    // ***************************************************************************************************
    // *     Fields
    // ***************************************************************************************************
    private int nid;
    /**
     * Type byte: the low four bits select the main type that read and pack switch on. Bits 0x30
     * shifted right by one give a precision of 8, 16 or 24, bit 0x40 marks valid-until-change and
     * bit 0x80 marks hidden.
     */
    private int type;
    /**
     * Package-visible and may be null; then name, path and content are null and enumeration values
     * are not resolved to labels.
     */
    MemberDescriptor descriptor;
    private Object value;
    /**
     * Only valid members are packed, written or visited by setLegend when they are nested in a
     * struct.
     */
    private boolean valid=true;
    
    /**
     * Payload length from the last pack. -1 means not packed, so pack recomputes and write emits
     * nothing; setValue resets it.
     */
    private int packed=-1;
    /**
     * Payload buffer filled by pack and reused across packs when it is large enough, so only its
     * first packed bytes count. For byte and string values it can be the value array itself.
     */
    private byte[] bytes;
    
    /**
     * Element count for array types, written as an extra prefix after the length; -1 for scalars,
     * which leaves that prefix out.
     */
    private int arraySize=-1;
    /**
     * Full encoded size from the last pack (id, type byte, length, optional element count and
     * payload); write asserts that it wrote exactly this many bytes.
     */
    private int total;

    // ***************************************************************************************************
    // *     Methods
    // ***************************************************************************************************
    private StructMember() {
    }

    /**
     *           Standard Constructor
     */
    public StructMember(int nid, int type, Object value) {
        // Leaves descriptor null, so the member has no name and enumeration values are not
        // resolved.
        super();
        this.nid=nid;
        this.type = type;
        this.value = value;
    }

    /**
     *           Constructor creating a new member descriptor.
     */
    public StructMember(int nid, StructMember ref, String label, String path, String contents, String format, int type, int flags, String description, Object value) {
        this(nid, type, value);
        // The new descriptor is created with id -1 and with ref's descriptor, or null, passed
        // along; nid keeps the given value until pack or setLegend replaces it from a legend.
        this.descriptor=new MemberDescriptor(-1, ref!=null ? ref.getDescriptor() : null, label, path, contents, format, type, flags, description);
    }

    /**
     *           Constructor
     * @param member the member descriptor
     */
    public StructMember(MemberDescriptor member) {
        // Id and type come from the descriptor. The value stays null, so pack leaves packed at -1
        // until a value is set.
        this(member.getNId(), member.getSampleType(), null);
        this.descriptor=member;
    }

    /**
     *           Constructor
     * @param member the member descriptor providing id and type
     * @param value the value
     */
    public StructMember(MemberDescriptor member, Object value) {
        this(member.getNId(), member.getSampleType(), value);
        this.descriptor=member;
    }
    
    /**
     *             Constructor reading a packed member.
     * @param legend the legend/ctx
     * @param reference the bytes
     * @param flags flags
     * @throws Throwable 
     */
    public StructMember(ISamplesLegend legend, PackedBytes reference, int flags) throws Throwable {
        // izz is the out-parameter of plusRead as used here: izz[0] receives the decoded number
        // and izz[1] the bytes it took, so each read is followed by an offset advance of izz[1].
        int[] izz = new int[]{0,1};
        byte[] bytes = reference.bytes;
        int offset=reference.pos;
        PackedSamples.plusRead(bytes, offset, izz);
        offset+=izz[1];
        nid=izz[0];
        // Resolves the descriptor by id; without a legend the member stays anonymous and
        // enumerations come back unlabelled.
        descriptor = legend!=null ? (MemberDescriptor) legend.getMember(nid) : null;
        // Masked to 0..255 because Java bytes are signed; a type byte of 0x91 would otherwise be
        // negative.
        type = bytes[offset++] & 0x0FF;
        PackedSamples.plusRead(bytes, offset, izz);
        offset+=izz[1];
        // Rejects a negative length, or one running past the smaller of the cursor end and the
        // array end, before anything is copied. E.g. with end 20 and offset 15, a length of 6
        // fails.
        int count=izz[0];
        if (count<0 || count>Math.min(reference.end, bytes.length)-offset)
            throw new IndexOutOfBoundsException("Member size exceeds buffer: "+count);
        int end=offset+count;
        // The cursor moves past the whole member before decoding, so the caller's next read starts
        // at the following member even if a branch below stops early or ignores part of the
        // payload.
        reference.pos=end;
        // Only the low four bits choose the layout; the precision bits 0x30 refine the array and
        // decimal branches. A main type that is not listed leaves value null.
        switch (type&0xf) {
        case 6: // bytes
            byte[] b = new byte[count]; // TODO performance reference slice so later copy is only for requests
            // Copied, so the value does not share the input buffer.
            System.arraycopy(bytes, offset, b, 0, count);
            this.value=b;
            break;
        case 1: // integer
        case 13: // enumeration
            int li=0;
            // Little-endian two's complement of 0 to 4 bytes, with the sign taken from the top bit
            // of the last byte. E.g. C8 00: the last byte 00 is positive, so li starts at 0 and
            // ends as 0xC8 = 200. For 38 FF, li starts at -1 and ends as 0xFFFFFF38 = -200. Longer
            // payloads leave li at 0.
            if (count==0)
                li=0;
            else if (count<=4) {
                int msb=((bytes[offset+count-1] & 0x80) !=0) ? 0xFFFFFFFF : 0;
                li=msb;
                for (int i=offset+count-1; i>=offset; i--)
                    li=(li<<8) | (0xFF & bytes[i]);
            }
            // Flag bit 1 keeps the plain Integer. Otherwise the number is wrapped in the
            // descriptor's Enumeration for it, or in an unlabelled Enumeration when there is none.
            if ((flags & 1)!=0)
                this.value=li;
            else {
                Enumeration e = null;
                if (descriptor!=null) 
                        e=descriptor.getEnum(li);
                if (e==null)
                    e=new Enumeration(0, li);
                this.value=e;
            }
            break;
        // The stored Java type follows the payload length: up to 4 bytes give an Integer, up to 8
        // a Long and more a BigInteger. A small Long therefore reads back as an Integer, and an
        // empty payload stores Integer 0.
        case 2: // long
            li=0;
            if (count==0)
                this.value=li;
            else if (count<=4) {
                int msb=((bytes[offset+count-1] & 0x80) !=0) ? 0xFFFFFFFF : 0;
                li=msb;
                for (int i=offset+count-1; i>=offset; i--)
                    li=(li<<8) | (0xFF & bytes[i]);
                this.value=li;
            }
            else if (count<=8) {
                long lli=0;
                long msb=((bytes[offset+count-1] & 0x80) !=0) ? 0xFFFFFFFFFFFFFFFFl : 0;
                lli=msb;
                for (int i=offset+count-1; i>=offset; i--)
                    lli=(lli<<8) | (0xFF & bytes[i]);
                this.value=lli;
            }
            else {
                // BigInteger expects big-endian bytes, so the little-endian payload is reversed
                // into b first.
                b = new byte[count];
                int o=0;
                for (int i=offset+b.length-1; i>=offset; i--)
                    b[o++]=bytes[i];
                this.value=new BigInteger(b);
            }
            break;
        case 3: // double
            // Both precision bits set (0x30>>1 is 24) and more than the two scale bytes select
            // BigDecimal: two little-endian scale bytes, then the unscaled value little-endian.
            // E.g. 02 00 D2 04 gives scale 2 and unscaled 0x04D2 = 1234, which is 12.34.
            if (((type & 0x30)>>1)==24 && count>2) {
                // scale: low byte unsigned, high byte signed
                li = (int)0xff & bytes[offset++] | bytes[offset++]<<8;
                b = new byte[count-2];
                int o=0;
                for (int i=offset+b.length-1; i>=offset; i--)
                    b[o++]=bytes[i];
                BigInteger bi = new BigInteger(b);
                this.value=new BigDecimal(bi, li);
            }
            else if (count==4) {
                li=0;
                for (int i=offset+3; i>=offset; i--)
                    li=(li<<8) | (0xFF & bytes[i]);
                this.value=Float.intBitsToFloat(li);
            }
            else if (count==8) {
                long lli=0;
                for (int i=offset+7; i>=offset; i--)
                    lli=(lli<<8) | (0xFF & bytes[i]);
                this.value=Double.longBitsToDouble(lli);
            }
            break;
        case 4: // string
            // Decoded directly from the buffer range, with the same charset name that pack uses.
            this.value= new String(bytes, offset, count, "UTF-8"); 
            break;
        case 7: // struct
            // Struct decodes the nested members from the payload range, with the same legend and
            // flags passed down.
            this.value=new Struct(bytes, offset, count, legend, flags);
            break;
        // An empty payload leaves value null. Otherwise an element count comes first, and sc is
        // the payload size after that count, so checkArraySize can reject counts the remaining
        // bytes cannot hold.
        case 8: // enum array
            Enumeration e = null;
            if (count>0) {
                PackedSamples.plusRead(bytes, offset, izz);
                int c=izz[0];
                offset+=izz[1];
                int sc=count-izz[1];
                checkArraySize(c, sc);
                // Each element is its own length-prefixed little-endian integer, laid out as in
                // the scalar integer branch. Flag bit 1 yields int[]; otherwise the result is
                // Enumeration[] resolved through the descriptor.
                if ((flags & 1)!=0) {
                    int[] ints = new int[c];
                    // Stops at the payload end or at an element that would run past it; later
                    // slots keep 0, or null in the Enumeration array.
                    for (int i=0; i<c && offset<end; i++) {
                        PackedSamples.plusRead(bytes, offset, izz);
                        offset+=izz[1];
                        if (offset+izz[0]>end)
                            break;
                        li=0;
                        if (izz[0]==0)
                            li=0;
                        else if (izz[0]<=4) {
                            int msb=((bytes[offset+izz[0]-1] & 0x80) !=0) ? 0xFFFFFFFF : 0;
                            li=msb;
                            for (int j=offset+izz[0]-1; j>=offset; j--)
                                li=(li<<8) | (0xFF & bytes[j]);
                        }                        
                        offset+=izz[0];
                        ints[i]=li;
                    }
                    this.value= ints;
                }
                else {
                    Enumeration[] es = new Enumeration[c];
                    for (int i=0; i<c && offset<end; i++) {
                        PackedSamples.plusRead(bytes, offset, izz);
                        offset+=izz[1];
                        if (offset+izz[0]>end)
                            break;
                        li=0;
                        if (izz[0]==0)
                            li=0;
                        else if (izz[0]<=4) {
                            int msb=((bytes[offset+izz[0]-1] & 0x80) !=0) ? 0xFFFFFFFF : 0;
                            li=msb;
                            for (int j=offset+izz[0]-1; j>=offset; j--)
                                li=(li<<8) | (0xFF & bytes[j]);
                        }
                        e = null;
                        if (descriptor!=null) 
                            e=descriptor.getEnum(li);
                        if (e==null)
                            e=new Enumeration(0, li);
                        offset+=izz[0];
                        es[i]=e;
                    }
                    this.value=es;
                }
            }
            break;
        case 9: // integer array
            if (count>0) {
                PackedSamples.plusRead(bytes, offset, izz);
                int c=izz[0];
                offset+=izz[1];
                int sc=count-izz[1];
                checkArraySize(c, sc);
                // Precision picks the element type: 8 gives int[], 16 long[] and 24 BigInteger[],
                // and any other precision leaves value null. E.g. type 0x19 has precision
                // (0x10>>1) = 8.
                int prec = (type & 0x30)>>1;
                if (prec==8) {
                    int[] array = new int[c];
                    for (int i=0; i<c && offset<end; i++) {
                        PackedSamples.plusRead(bytes, offset, izz);
                        offset+=izz[1];
                        if (offset+izz[0]>end)
                            break;
                        li=0;
                        if (izz[0]==0)
                            li=0;
                        else if (izz[0]<=4) {
                            int msb=((bytes[offset+izz[0]-1] & 0x80) !=0) ? 0xFFFFFFFF : 0;
                            li=msb;
                            for (int j=offset+izz[0]-1; j>=offset; j--)
                                li=(li<<8) | (0xFF & bytes[j]);
                        }                        
                        offset+=izz[0];
                        array[i]=li;
                    }
                    this.value= array;
                }
                else if (prec==16) {
                    long[] array = new long[c];
                    for (int i=0; i<c && offset<end; i++) {
                        PackedSamples.plusRead(bytes, offset, izz);
                        offset+=izz[1];
                        if (offset+izz[0]>end)
                            break;
                        // Long elements take up to 8 bytes; a longer element is skipped by its
                        // length and reads as 0.
                        long li2=0;
                        if (izz[0]==0)
                            li2=0;
                        else if (izz[0]<=8) {
                            long msb=((bytes[offset+izz[0]-1] & 0x80) !=0) ? 0xFFFFFFFFFFFFFFFFl : 0;
                            li2=msb;
                            for (int j=offset+izz[0]-1; j>=offset; j--)
                                li2=(li2<<8) | (0xFF & bytes[j]);
                        }                        
                        offset+=izz[0];
                        array[i]=li2;
                    }
                    this.value= array;
                }
                else if (prec==24) {
                    BigInteger bi;
                    BigInteger[] array = new BigInteger[c];
                    for (int i=0; i<c && offset<end; i++) {
                        PackedSamples.plusRead(bytes, offset, izz);
                        offset+=izz[1];
                        if (offset+izz[0]>end)
                            break;
                        bi = null;
                        b = new byte[izz[0]];
                        int o=0;
                        for (int j=offset+izz[0]-1; j>=offset; j--)
                            b[o++]=bytes[j];
                        // A zero-length element stays null, matching the single zero byte that
                        // pack writes for a null entry.
                        if (b.length>0)
                            bi = new BigInteger(b);
                        offset+=izz[0];
                        array[i]=bi;
                    }
                    this.value= array;
                }
            }
            break;
        case 10: // double array
            if (count>0) {
                PackedSamples.plusRead(bytes, offset, izz);
                int c=izz[0];
                offset+=izz[1];
                int sc=count-izz[1];
                checkArraySize(c, sc);
                int prec = (type & 0x30)>>1;
                // Float and double arrays have no per-element prefix. Precision 8 with a size
                // divisible by 4 reads 4-byte floats, and precision 16 divisible by 8 reads 8-byte
                // doubles, each little-endian.
                if (prec==8 && sc%4==0) { // assume float
                    float[] fls = new float[c];
                    for (int i=0; i<c && offset<end; i++, offset+=4) {
                        int lii=0;
                        for (int j=offset+3; j>=offset; j--)
                            lii=(lii<<8) | (0xFF & bytes[j]);
                        fls[i]=Float.intBitsToFloat(lii);
                    }
                    this.value= fls;
                }
                else if (prec==16 && sc%8==0) { // assume double
                    double[] dls = new double[c];
                    for (int i=0; i<c && offset<end; i++, offset+=8) {
                        long lli=0;
                        for (int j=offset+7; j>=offset; j--)
                            lli=(lli<<8) | (0xFF & bytes[j]);
                        dls[i]=Double.longBitsToDouble(lli);
                    }
                    this.value= dls;
                }
                else if (prec==24) {
                    BigDecimal bd=null;
                    BigDecimal[] array = new BigDecimal[c];
                    for (int i=0; i<c && offset<end; i++) {
                        PackedSamples.plusRead(bytes, offset, izz);
                        offset+=izz[1];
                        if (offset+izz[0]>end)
                            break;
                        if (izz[0]==0)
                            continue;
                        // scale: low byte unsigned, high byte signed
                        int li2 = (int)0xff & bytes[offset++] | bytes[offset++]<<8;
                        b = new byte[izz[0]-2];
                        int o=0;
                        for (int j=offset+b.length-1; j>=offset; j--)
                            b[o++]=bytes[j];
                        offset+=b.length;
                        BigInteger bi = new BigInteger(b);
                        bd=new BigDecimal(bi, li2);
                        array[i]=bd;
                    }
                    this.value= array;
                }
            }
            break;
        case 11: // string array
            if (count>0) {
                PackedSamples.plusRead(bytes, offset, izz);
                int c=izz[0];
                offset+=izz[1];
                int sc=count-izz[1];
                checkArraySize(c, sc);
                // Each string is length-prefixed UTF-8. A zero length gives an empty string, and
                // slots after a truncated element stay null.
                String[] sa = new String[c];
                for (int i=0; i<c && offset<end; i++) {
                    PackedSamples.plusRead(bytes, offset, izz);
                    offset+=izz[1];
                    if (offset+izz[0]>end)
                        break;
                    String so= new String(bytes, offset, izz[0], "UTF-8");
                    offset+=izz[0];
                    sa[i]=so;
                }
                this.value= sa;
            }
            break;
        }
    }
    
    /*
     * Each packed array element occupies at least one byte.
     */
    private static void checkArraySize(int elements, int available) {
        // E.g. 3 elements with 2 remaining bytes fail before the array is allocated, which also
        // bounds the allocation by the buffer size.
        if (elements<0 || elements>available)
            throw new IndexOutOfBoundsException("Array size exceeds buffer: "+elements);
    }

    @Override
    public IMemberDescriptor getDescriptor() {
        return descriptor;
    }
    
    @Override
    public int getId() {
        return nid;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public int getMainType() {
        // Strips the flag and precision bits, e.g. 0x99 gives 9.
        return getType() & 0xf;
    }

    @Override
    public boolean isHidden() {
        // Bit 0x80 of the type byte, which write copies unchanged into the stream.
        return (getType()&0x80) != 0;
    }

    @Override
    public boolean isValidUntilChange() {
        return (getType()&0x40) != 0;
    }

    @Override
    public String getName() {
        return descriptor!=null ? descriptor.getLabel() : null;
    }

    @Override
    public String getPath() {
        return descriptor!=null ? descriptor.getPath() : null;
    }

    @Override
    public String getContent() {
        return descriptor!=null ? descriptor.getTags() : null;
    }
    
    @Override
    public String getFormat() {
        return descriptor!=null ? descriptor.getFormat() : ISamples.FORMAT_DEFAULT;
    }

    @Override
    public String defaultFormat() {
        return ISamplesFormatter.getDefaultFormat(type, -1, descriptor!=null ? descriptor.getFormat() : ISample.FORMAT_DEFAULT, (descriptor!=null ? descriptor.getTags() : null));
    }

    @Override
    public ISamplesLegend getLegend() {
        return descriptor!=null ? descriptor.getLegend() : null;
    }
    
    /*
     * Moves the descriptor (and those of nested members) to the given legend.
     */
    public void setLegend(ISamplesLegend legend) {
        // A descriptor that does not belong to the target legend is replaced by the legend's
        // matching entry, and nid follows it, so ids written later refer to that legend.
        if (legend!=null && descriptor!=null && !descriptor.hasLegend(legend)) {
            descriptor = (MemberDescriptor) legend.assertMember(descriptor);
            nid = descriptor.getNId();
        }
        // Recurses into struct values, whether a Struct or a plain member array, skipping null and
        // invalid members.
        StructMember[] ss=null;
        if (value instanceof Struct)
            ss=((Struct)value).getArray();
        else if (value instanceof StructMember[])
            ss=((StructMember[])value);
        if (ss!=null)
            for (StructMember s : ss)
                if (s!=null && s.isValid())
                    s.setLegend(legend);        
    }

    /**
     * The enumeration helpers delegate to the descriptor and return null, or an empty list for
     * getEnums, when there is none.
     */
    public Enumeration addEnum(String label) {
        return descriptor!=null ? descriptor.addEnum(label) : null;
    }
    
    public Enumeration setEnum(int value, String label) {
        return descriptor!=null ? descriptor.setEnum(value, label) : null;
    }

    public Integer assertEnum(String label) {
        return descriptor!=null ? descriptor.assertEnum(label) : null;
    }

    public Integer assertEnum(int value, String label) {
        return descriptor!=null ? descriptor.assertEnum(value, label) : null;
    }

    public Enumeration getEnum(int value) {
        return descriptor!=null ? descriptor.getEnum(value) : null;
    }

    public Enumeration getEnum(String label) {
        return descriptor!=null ? descriptor.getEnum(label) : null;
    }

    public List<Enumeration> getEnums() {
        return descriptor!=null ? descriptor.getEnums() : Collections.EMPTY_LIST;
    }

    @Override
    public void setValue(Object value) {
    	// An equal value keeps the packed cache; only a change sets packed to -1, so the next pack
    	// recomputes.
    	if (Utils.equals(this.value, value))
    		return;
        this.value=value;
        packed=-1;
    }

    @Override
    public void setValue(Object value, boolean force) {
    	// force clears the cache even when Utils.equals reports the two values equal.
    	if (Utils.equals(this.value, value) && !force)
    		return;
        this.value=value;
        packed=-1;
    }

    @Override
    public void setIntValue(int value) {
        // Each typed setter hands its value, boxed where primitive, to setValue, so all share its
        // equality check and cache reset.
        setValue(value);
    }

    @Override
    public void setIntArrayValue(int[] value) {
        setValue(value);
    }

    @Override
    public void setLongValue(long value) {
        setValue(value);
    }

    @Override
    public void setLongArrayValue(long[] value) {
        setValue(value);
    }

    @Override
    public void setBigIntegerValue(BigInteger value) {
        setValue(value);
    }

    @Override
    public void setBigIntegerArrayValue(BigInteger[] value) {
        setValue(value);
    }

    @Override
    public void setDoubleValue(double value) {
        setValue(value);
    }

    @Override
    public void setDoubleArrayValue(double[] value) {
        setValue(value);
    }

    @Override
    public void setFloatValue(float value) {
        setValue(value);
    }

    @Override
    public void setFloatArrayValue(float[] value) {
        setValue(value);
    }

    @Override
    public void setBigDecimalValue(BigDecimal value) {
        setValue(value);
    }

    @Override
    public void setBigDecimalArrayValue(BigDecimal[] value) {
        setValue(value);
    }

    @Override
    public void setStringValue(String value) {
        setValue(value);
    }

    @Override
    public void setStringArrayValue(String[] value) {
        setValue(value);
    }

    @Override
    public void setBytesValue(byte[] value) {
        setValue(value);
    }

    @Override
    public void setStructValue(Struct value) {
        setValue(value);
    }

    @Override
    public void setStructMemberValue(StructMember[] value) {
        setValue(value);
    }

    /**
     *            Returns the number of bytes received when packing.
     *
     * @param legend the legend to use
     * @return the pack size of this instance
     */
    public int pack(ISamplesLegend legend) {
        // Reuses the cached size when nothing changed and the descriptor already belongs to this
        // legend, or there is no descriptor; a different legend forces re-packing because the id
        // may change.
        if (packed>=0 && (descriptor==null || descriptor.hasLegend(legend)))
            return total;
        // Same replacement as setLegend, but only for this member; nested members are handled by
        // their own pack calls in the struct branch.
        if (legend!=null && descriptor!=null && !descriptor.hasLegend(legend)) {
            descriptor = (MemberDescriptor) legend.assertMember(descriptor);
            nid = descriptor.getNId();
        }
        switch (type&0xf) {
        case 6: // bytes
            if (value instanceof byte[]) {
                bytes = (byte[])value;
                packed=bytes.length;
            }
            break;
        case 1: // integer
        case 13: // enumeration
            // With both a descriptor and a legend, labels become ids: a String goes through
            // assertEnum(label), an Enumeration without a label gives its value, and one with a
            // label goes through assertEnum(value, label). The resulting Integer replaces the
            // stored value.
            if (descriptor!=null && legend!=null)
                if (value instanceof String)
                    value = descriptor.assertEnum((String)value);
                else if (value instanceof Enumeration) {
                    if (((Enumeration) value).label==null)
                        value = ((Enumeration) value).value;
                    else
                        value = descriptor.assertEnum(((Enumeration) value).value, ((Enumeration) value).label);
                }
            // Non-integer values leave packed unchanged. For a new or changed member it is -1, so
            // total becomes 0 and write emits nothing.
            if (!(value instanceof Integer))
                break;
            int intValue = (Integer) value;
            bytes = bytes!=null && bytes.length>=4 ? bytes : new byte[4]; 
            packed=0;
            // Zero packs to an empty payload, which the reader turns back into 0.
            if (intValue==0)
                break;
            else if (intValue>0) {
                // Positive values emit low bytes until none remain, then add 00 if the top byte's
                // high bit is set, so the reader sees a positive number. E.g. 200 gives C8 then
                // 00. The unsigned shift is fine because the value is non-negative.
                for (; intValue!=0; intValue=intValue>>>8)
                    bytes[packed++]=(byte) (intValue&0x0ff);
                if ((bytes[packed-1]&0x80)!=0)
                    bytes[packed++]=0; // neutralized the signed bit
            }
            else {
                // Negative values shift arithmetically until only sign bits (-1) remain, then add
                // FF if the top byte looks positive. E.g. -200 gives 38 then FF; -1 emits nothing
                // in the loop and becomes the single byte FF.
                for (; intValue!=-1; intValue=intValue>>8)
                    bytes[packed++]=(byte) (intValue&0x0ff);
                if (packed==0 || (bytes[packed-1]&0x80)==0)
                    bytes[packed++]=(byte) 0xff; // neutralized the unsigned bit
            }
            break;
        case 2: // long
            // Booleans become Integer 1 or 0 and then take the Integer path.
            if (value instanceof Boolean)
                value=Boolean.TRUE==value ? 1 : 0;
            // Integers use the same minimal encoding as the integer case, in up to 4 bytes.
            if (value instanceof Integer) {
                intValue = (Integer) value;
                bytes = bytes!=null && bytes.length>=4 ? bytes : new byte[4]; 
                packed=0;
                if (intValue==0)
                    break;
                else if (intValue>0) {
                    for (; intValue!=0; intValue=intValue>>>8)
                        bytes[packed++]=(byte) (intValue&0x0ff);
                    if ((bytes[packed-1]&0x80)!=0)
                        bytes[packed++]=0; // neutralized the signed bit
                }
                else {
                    for (; intValue!=-1; intValue=intValue>>8)
                        bytes[packed++]=(byte) (intValue&0x0ff);
                    if (packed==0 || (bytes[packed-1]&0x80)==0)
                        bytes[packed++]=(byte) 0xff; // neutralized the unsigned bit
                }
            }
            else if (value instanceof Long) {
                // Longs use the same minimal signed little-endian encoding in up to 8 bytes; the
                // reader turns results of 4 bytes or fewer back into an Integer.
                long longValue = (Long) value;
                bytes = bytes!=null && bytes.length>=8 ? bytes : new byte[8]; 
                packed=0;
                if (longValue==0)
                    break;
                else if (longValue>0) {
                    for (; longValue!=0; longValue=longValue>>>8)
                        bytes[packed++]=(byte) (longValue&0x0ffl);
                    if ((bytes[packed-1]&0x80)!=0)
                        bytes[packed++]=0; // neutralized the signed bit
                }
                else {
                    for (; longValue!=-1; longValue=longValue>>8)
                        bytes[packed++]=(byte) (longValue&0x0ffl);
                    if (packed==0 || (bytes[packed-1]&0x80)==0)
                        bytes[packed++]=(byte) 0xff; // neutralized the unsigned bit
                }
            }
            else if (value instanceof BigInteger) {
                BigInteger bi = (BigInteger) value;
                // toByteArray returns minimal big-endian two's complement in a new array, and
                // reversing it in place gives the little-endian order the reader expects.
                bytes = bi.toByteArray();
                packed=bytes.length;
                for (int i = 0, j = bytes.length - 1; j > i; j--, i++) {
                    byte tmp = bytes[j];
                    bytes[j] = bytes[i];
                    bytes[i] = tmp;
                }
            }
            break;
        case 3: // double
            if (value instanceof Float) {
                float fValue = (Float) value;
                bytes = bytes!=null && bytes.length>=4 ? bytes : new byte[4]; 
                packed=0;
                // Floats are written as their 4 raw IEEE bits, low byte first, and doubles below
                // as 8 bytes the same way; the reader tells them apart by length.
                int ri = Float.floatToIntBits(fValue);
                bytes[packed++] = (byte) ((ri) & 0x0FF);
                bytes[packed++] = (byte) ((ri >>>= 8) & 0x0FF);
                bytes[packed++] = (byte) ((ri >>>= 8) & 0x0FF);
                bytes[packed++] = (byte) ((ri >>>= 8) & 0x0FF);
            }
            else if (value instanceof Double) {
                double dValue = (Double) value;
                bytes = bytes!=null && bytes.length>=8 ? bytes : new byte[8]; 
                packed=0;
                long lri = Double.doubleToLongBits(dValue);
                bytes[packed++] = (byte) ((lri) & 0x0FF);
                bytes[packed++] = (byte) ((lri >>>= 8) & 0x0FF);
                bytes[packed++] = (byte) ((lri >>>= 8) & 0x0FF);
                bytes[packed++] = (byte) ((lri >>>= 8) & 0x0FF);
                bytes[packed++] = (byte) ((lri >>>= 8) & 0x0FF);
                bytes[packed++] = (byte) ((lri >>>= 8) & 0x0FF);
                bytes[packed++] = (byte) ((lri >>>= 8) & 0x0FF);
                bytes[packed++] = (byte) ((lri >>>= 8) & 0x0FF);
            }
            else if (value instanceof BigDecimal) {
                BigDecimal bdValue = (BigDecimal) value;
                // Layout: a 2-byte little-endian scale, then the unscaled value little-endian, so
                // 12.34 packs as 02 00 D2 04. A scale outside the signed 16-bit range leaves
                // packed unchanged. The reader decodes this as BigDecimal only when the type has
                // both precision bits set.
                byte[] ba = bdValue.unscaledValue().toByteArray();
                int si = bdValue.scale();
                if (si>0x7FFF || si<-0x8000) 
                    break;
                bytes = bytes!=null && bytes.length>=ba.length+2 ? bytes : new byte[ba.length+2]; 
                packed=0;
                bytes[packed++] = (byte) ((si) & 0x0FF);
                bytes[packed++] = (byte) ((si >>>= 8) & 0x0FF);
                for (int i = ba.length-1; i>=0; i--)
                    bytes[packed++]=ba[i];
            }
            break;
        case 4: // string
            if (value instanceof String) {
                try {
                    // UTF-8 encoding; a byte array value is taken as already encoded text and used
                    // directly as the buffer.
                    bytes = ((String)value).getBytes("UTF-8");
                    packed=bytes.length;
                    break;
                } catch (UnsupportedEncodingException e) {
                    packed = 0;
                    break;
                }
            }
            else if (value instanceof byte[]) {
                bytes = (byte[])value;
                packed=bytes.length;
            }
            break;
        case 7: // struct
            if (!(value instanceof StructMember[]) && !(value instanceof Struct))
                break;
            // Nested members are packed first to learn the total size, then written back to back
            // into one buffer, so each member's pack comes before its write.
            StructMember[] struch = value instanceof Struct ? ((Struct)value).getArray() : (StructMember[])value;
            int size = 0;
            for (StructMember sm : struch)
                if (sm!=null && sm.isValid())
                    size+=sm.pack(legend);
            bytes = bytes!=null && bytes.length>=size ? bytes : new byte[size];
            packed=0;
            for (StructMember sm : struch)
                if (sm!=null && sm.isValid())
                    packed+=sm.write(bytes, packed);
            break;
        case 8: // enum array
            if (!(value instanceof String[]) && !(value instanceof Enumeration[]) && !(value instanceof int[]))
                break;
            // Enum arrays accept labels, Enumerations or raw ints. Labels and labelled
            // Enumerations need a descriptor and are turned into ids through assertEnum, and null
            // entries become 0. Without a descriptor, only int[] is packed.
            int[] ia2 = null;
            if (value instanceof String[] && descriptor!=null) {
                ia2=new int[((String[]) value).length];
                for (int i = 0; i < ia2.length; i++) {
                    if (((String[]) value)[i]!=null)
                        ia2[i]=descriptor.assertEnum(((String[]) value)[i]);
                }
            }
            else if (value instanceof Enumeration[] && descriptor!=null) {
                ia2=new int[((Enumeration[]) value).length];
                for (int i = 0; i < ia2.length; i++) {
                    Enumeration e = ((Enumeration[]) value)[i];
                    if (e!=null) {
                        if (e.label==null)
                            ia2[i]=e.value;
                        else
                            ia2[i] = descriptor.assertEnum(e.value, e.label);
                    }
                }
            }
            else if (value instanceof int[])
                ia2=(int[])value;
            if (ia2==null)
                break;
            arraySize=ia2.length;
            // Each element needs at most 5 bytes: one length byte plus up to 4 value bytes.
            bytes = bytes!=null && bytes.length>=arraySize*5 ? bytes : new byte[arraySize*5]; 
            packed=0;
            for (int i = 0; i < arraySize; i++) {
                // Reserves one byte for the element's length and fills it after encoding, e.g. 200
                // becomes 02 C8 00 and 0 becomes the single byte 00.
                int r = packed++;
                intValue=ia2[i];
                if (intValue!=0) {
                    if (intValue>0) {
                        for (; intValue!=0; intValue=intValue>>>8)
                            bytes[packed++]=(byte) (intValue&0x0ff);
                        if ((bytes[packed-1]&0x80)!=0)
                            bytes[packed++]=0; // neutralized the signed bit
                    }
                    else {
                        for (; intValue!=-1; intValue=intValue>>8)
                            bytes[packed++]=(byte) (intValue&0x0ff);
                        if (packed==0 || (bytes[packed-1]&0x80)==0)
                            bytes[packed++]=(byte) 0xff; // neutralized the unsigned bit
                    }
                }
                bytes[r]=(byte) (packed-r-1);
            }
            break;
        case 9: // integer array
            if (value instanceof int[]) {
                int[] ia = (int[])value;
                arraySize=ia.length;
                bytes = bytes!=null && bytes.length>=arraySize*5 ? bytes : new byte[arraySize*5]; 
                packed=0;
                for (int i = 0; i < arraySize; i++) {
                    int r = packed++;
                    intValue=ia[i];
                    if (intValue!=0) {
                        if (intValue>0) {
                            for (; intValue!=0; intValue=intValue>>>8)
                                bytes[packed++]=(byte) (intValue&0x0ff);
                            if ((bytes[packed-1]&0x80)!=0)
                                bytes[packed++]=0; // neutralized the signed bit
                        }
                        else {
                            for (; intValue!=-1; intValue=intValue>>8)
                                bytes[packed++]=(byte) (intValue&0x0ff);
                            if (packed==0 || (bytes[packed-1]&0x80)==0)
                                bytes[packed++]=(byte) 0xff; // neutralized the unsigned bit
                        }
                    }
                    bytes[r]=(byte) (packed-r-1);
                }
            }
            else if (value instanceof long[]) {
                long[] la = (long[])value;
                arraySize=la.length;
                // Long elements need at most 9 bytes: one length byte plus up to 8 value bytes.
                bytes = bytes!=null && bytes.length>=arraySize*9 ? bytes : new byte[arraySize*9]; 
                packed=0;
                for (int i = 0; i < arraySize; i++) {
                    int r = packed++;
                    long longValue=la[i];
                    if (longValue!=0) {
                        if (longValue>0) {
                            for (; longValue!=0; longValue=longValue>>>8)
                                bytes[packed++]=(byte) (longValue&0x0ffl);
                            if ((bytes[packed-1]&0x80)!=0)
                                bytes[packed++]=0; // neutralized the signed bit
                        }
                        else {
                            for (; longValue!=-1; longValue=longValue>>8)
                                bytes[packed++]=(byte) (longValue&0x0ffl);
                            if (packed==0 || (bytes[packed-1]&0x80)==0)
                                bytes[packed++]=(byte) 0xff; // neutralized the unsigned bit
                        }
                    }
                    bytes[r]=(byte) (packed-r-1);
                }
            }
            else if (value instanceof BigInteger[]) {
                BigInteger[] ba = (BigInteger[])value;
                arraySize=ba.length;
                // BigIntegers are converted and reversed first so the exact buffer size c is
                // known: each element costs its length prefix plus its bytes, and a null costs one
                // zero byte.
                byte[][] b = new byte[arraySize][];
                int c = 0;
                for (int i = 0; i < arraySize; i++) {
                    if (ba[i]!=null) {
                        byte[] bi = ba[i].toByteArray();
                        for (int l = 0, j = bi.length - 1; j > l; j--, l++) {
                            byte tmp = bi[j];
                            bi[j] = bi[l];
                            bi[l] = tmp;
                        }
                        b[i]=bi;
                    }
                    c+=b[i]==null ? 1 : b[i].length+PackedSamples.plusLength(b[i].length);
                }
                bytes = bytes!=null && bytes.length>=c ? bytes : new byte[c];
                packed=0;
                for (int i = 0; i < arraySize; i++) {
                    if (b[i]!=null) {
                        // The prefix here comes from plusWrite, matching the plusLength counted
                        // for the buffer size above.
                        packed+=PackedSamples.plusWrite(bytes, packed, b[i].length);
                        System.arraycopy(b[i], 0, bytes, packed, b[i].length);
                        packed+= b[i].length;
                    }
                    else
                        bytes[packed++]=0;
                }
            }
            break;
        case 10: // double array
            if (value instanceof float[]) {
                float[] fa = (float[])value;
                arraySize=fa.length;
                // Floats and doubles are written without prefixes, 4 or 8 bytes each, so the
                // reader splits them by size alone.
                bytes = bytes!=null && bytes.length>=arraySize*4 ? bytes : new byte[arraySize*4]; 
                packed=0;
                for (int i = 0; i < arraySize; i++) {
                    int ri = Float.floatToIntBits(fa[i]);
                    bytes[packed++] = (byte) ((ri) & 0x0FF);
                    bytes[packed++] = (byte) ((ri >>>= 8) & 0x0FF);
                    bytes[packed++] = (byte) ((ri >>>= 8) & 0x0FF);
                    bytes[packed++] = (byte) ((ri >>>= 8) & 0x0FF);
                }
            }
            else if (value instanceof double[]) {
                double[] da = (double[])value;
                arraySize=da.length;
                bytes = bytes!=null && bytes.length>=arraySize*8 ? bytes : new byte[arraySize*8]; 
                packed=0;
                for (int i = 0; i < arraySize; i++) {
                    long lri = Double.doubleToLongBits(da[i]);
                    bytes[packed++] = (byte) ((lri) & 0x0FF);
                    bytes[packed++] = (byte) ((lri >>>= 8) & 0x0FF);
                    bytes[packed++] = (byte) ((lri >>>= 8) & 0x0FF);
                    bytes[packed++] = (byte) ((lri >>>= 8) & 0x0FF);
                    bytes[packed++] = (byte) ((lri >>>= 8) & 0x0FF);
                    bytes[packed++] = (byte) ((lri >>>= 8) & 0x0FF);
                    bytes[packed++] = (byte) ((lri >>>= 8) & 0x0FF);
                    bytes[packed++] = (byte) ((lri >>>= 8) & 0x0FF);
                }
            }
            else if (value instanceof BigDecimal[]) {
                BigDecimal[] da = (BigDecimal[])value;
                arraySize=da.length;
                byte[][] b = new byte[arraySize][];
                int c = 0;
                for (int i = 0; i < arraySize; i++) {
                    b[i] = da[i]!=null ? da[i].unscaledValue().toByteArray() : null;
                    // The size includes the 2 scale bytes in each element and in its prefix. An
                    // out-of-range scale is later written as one zero byte, so the buffer may be
                    // larger than packed.
                    c+=b[i]==null ? 1 : b[i].length+2+PackedSamples.plusLength(b[i].length+2);
                }
                bytes = bytes!=null && bytes.length>=c ? bytes : new byte[c];
                packed=0;
                for (int i = 0; i < arraySize; i++) {
                    if (b[i]!=null) {
                        int si = da[i].scale();
                        // A scale that does not fit 16 bits is written as an empty element, which
                        // the reader leaves null.
                        if (si>0x7FFF || si<-0x8000) {
                            bytes[packed++]=0;
                            continue;
                        }
                        packed+=PackedSamples.plusWrite(bytes, packed, b[i].length+2);
                        bytes[packed++] = (byte) ((si) & 0x0FF);
                        bytes[packed++] = (byte) ((si >>>= 8) & 0x0FF);
                        for (int j = b[i].length-1; j>=0; j--)
                            bytes[packed++]=b[i][j];
                    }
                    else
                        bytes[packed++]=0;
                }
            }
            break;
        case 11: // string array
            if (value instanceof String[]) {
                String[] sa = (String[])value;
                arraySize=sa.length;
                byte [][] ba = new byte[arraySize][];
                int c = 0;
                for (int i = 0; i < arraySize; i++) {
                    // A string whose encoding fails is treated like null and written as one zero
                    // byte.
                    try {
                        if (sa[i]!=null)
                            ba[i]=sa[i].getBytes("UTF-8");
                    } catch (Throwable e) {}
                    c+=ba[i]==null ? 1 : ba[i].length+PackedSamples.plusLength(ba[i].length);
                }
                bytes = bytes!=null && bytes.length>=c ? bytes : new byte[c];
                packed=0;
                for (int i = 0; i < arraySize; i++) {
                    if (ba[i]!=null) {
                        packed+=PackedSamples.plusWrite(bytes, packed, ba[i].length);
                        System.arraycopy(ba[i], 0, bytes, packed, ba[i].length);
                        packed+= ba[i].length;
                    }
                    else
                        bytes[packed++]=0;
                }
            }
            break;
        }
        // Mirrors write: the id prefix, one type byte, the length prefix, the element-count prefix
        // and the payload. The length prefix counts the payload plus, for arrays, the
        // element-count prefix. E.g. nid 3 with 2 payload bytes, if each prefix takes one byte,
        // gives 1+1+1+0+2 = 5; an unpacked member gives 0.
        total=packed>=0 ? 
                PackedSamples.plusLength(nid)+1+
                PackedSamples.plusLength(packed+(arraySize>=0 ? PackedSamples.plusLength(arraySize) : 0))+
                (arraySize>=0 ? PackedSamples.plusLength(arraySize) : 0)+
                packed : 0;
        return total;
    }

    /**
     *         Creates the stream to the provided target buffer.
     *
     * @param target the target buffer
     * @param offset the buffer offset
     * @return the number of 'consumed' bytes
     */
    public int write(byte[] target, int offset) {
        // Needs a preceding pack on unchanged state, because the header and payload come from nid,
        // packed, arraySize and bytes as pack left them. target must have total free bytes from
        // offset.
        int off=offset;
        if (packed>=0) {
            off+=PackedSamples.plusWrite(target, off, nid);
            target[off++]=(byte) type;
            // The length also covers the element-count prefix, so a reader that skips by this
            // length skips arrays correctly.
            off+=PackedSamples.plusWrite(target, off, packed+(arraySize>=0 ? PackedSamples.plusLength(arraySize) : 0));
            if (arraySize>=0)
                off+=PackedSamples.plusWrite(target, off, arraySize);
            if (bytes!=null) {
                System.arraycopy(bytes, 0, target, off, packed);
                off+=packed;
            }
        }
        // Checks that the bytes written match the size pack reported, since the struct branch of
        // pack sizes its buffer from those totals.
        Assert.isTrue(total==off-offset);
        return off-offset;
    }
    
    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public int getIntValue() {
        // Non-numeric values, including null, read as 0; getStringValue and getBytesValue likewise
        // return null for other types.
        return value instanceof Number ? ((Number)value).intValue() : 0;
    }

    @Override
    public long getLongValue() {
        return value instanceof Number ? ((Number)value).longValue() : 0;
    }

    @Override
    public double getDoubleValue() {
        return value instanceof Number ? ((Number)value).doubleValue() : 0;
    }

    @Override
    public float getFloatValue() {
        return value instanceof Number ? ((Number)value).floatValue() : 0;
    }

    @Override
    public String getStringValue() {
        return value instanceof String ? ((String)value) : null;
    }

    @Override
    public byte[] getBytesValue() {
        return value instanceof byte[] ? ((byte[])value) : null;
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    @Override
    public void setValid(boolean valid) {
        this.valid=valid;
    }
    
    @Override
    public String toString() {
        // Falls back to the numeric id when there is no descriptor label, e.g. "3:12.5".
        String s = getName();
        return (s!=null ? s : String.valueOf(nid)) + ":" + String.valueOf(value);
    }

}
