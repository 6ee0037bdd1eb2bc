/*
 * Shared base for both halves of a proxied HTTP connection. Each channel wraps one socket and
 * links to a partner whose state type parameters are swapped. Bytes arrive through write, which
 * passes them to the subclass's onMessage until they are used up. The helpers read CRLF lines,
 * split request and header lines, gather folded headers and parse chunk sizes, keeping partial
 * lines in mSeq and the pending header in fields so parsing resumes on the next read. With a keyed
 * gateway config an AES-CTR cipher is built, and deflated bodies can be inflated piece by piece.
 */
package com.zalrenex.maas360.android.gateway.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.zalrenex.maas360.android.gateway.config.ProxyConfigStore;
import com.zalrenex.maas360.android.proxy.channel.ProxyHandler;
import com.zalrenex.maas360.android.nio.channel.responder.ChannelResponder;
import com.zalrenex.maas360.android.nio.channel.responder.socket.SocketChannelResponder;
import com.zalrenex.maas360.android.gateway.nio.service.NioService;
import com.zalrenex.maas360.android.gateway.net.util.ByteReader;
import com.zalrenex.maas360.android.gateway.nio.util.ChannelUtils;
import com.zalrenex.maas360.android.gateway.net.util.LineBuffer;
import com.zalrenex.maas360.android.gateway.net.util.headers.HttpHeaders;
import com.zalrenex.maas360.android.gateway.net.util.headers.HttpHeadersImpl;
import com.zalrenex.maas360.logging.AppLogger;

abstract class ProxyChannel<S1, S2> implements ProxyHandler {

    /**
     * Constructor for the side that owns a socket; the partner, cipher and gateway fields stay
     * unset until assigned.
     */
    ProxyChannel(NioService nioService, SocketChannel channel, InetSocketAddress addr) {
        m_nioService = nioService;
        m_socketChannel = channel;
        m_address = addr;
    }

    /**
     * Builds the partner of an existing channel, so it has no socket or address of its own and
     * reuses the partner's NIO service.
     */
    ProxyChannel(ProxyChannel<S2, S1> pairedChannel) {
        m_pairedChannel = pairedChannel;
        m_nioService = pairedChannel.m_nioService;
        // Paired channels share the gateway encryption settings.
        this.viaGateway = pairedChannel.viaGateway;
        this.currGateway = pairedChannel.currGateway;
        // Copying the counter means that, when the partner already holds one, initCipher reuses it
        // instead of drawing a new value.
        this.ivCounter = pairedChannel.ivCounter;
        initCipher(Cipher.ENCRYPT_MODE);
    }

    protected void setState(S1 aState) {
        currentState = aState;
    }

    @Override
    public void setResponder(ChannelResponder aChannel) {
        m_responder = (SocketChannelResponder)aChannel;
    }

    public SocketChannelResponder getResponder() {
        return m_responder;
    }

    public Long getConnectionId() {
        return connectionId;
    }

    /**
     * Without a gateway key, m_cipher stays null, and doCipher then returns data unchanged while
     * doCipherFinal returns null.
     */
    protected void initCipher(int mode) {
        if(currGateway == null || currGateway.encKey == null || currGateway.encKey.length == 0) {
            return;
        }
        // -1 marks an unassigned counter; the next value comes from the gateway's shared atomic
        // counter, so channels that did not copy one get distinct values.
        if(-1 == ivCounter) {
            ivCounter = currGateway.counter.incrementAndGet();
        }
        try {
            byte[] nounce = ChannelUtils.buildCounterIv(currGateway.initVector, ivCounter);
            m_cipher = Cipher.getInstance(TRANSFORMATION);
            m_cipher.init(mode,
                          new SecretKeySpec(currGateway.encKey, AES),
                          new IvParameterSpec(nounce));
        } catch(Exception e) {
            AppLogger.error("ProxyChannel", e, "Exception caught in initCipher.");
            throw new RuntimeException(e);
        }
    }

    /**
     * Raw deflate (nowrap, no zlib header). The Inflater is created on first use and kept until
     * finish, so a compressed body split across reads keeps its state between calls. A null data argument only drains
     * output still pending from earlier input.
     */
    byte[] inflate(byte[] data,boolean finish){
        if(inflater == null) {
            inflater = new Inflater(true);
        }
        // offset is always 0, so the whole array is handed to the Inflater.
        int offset=0;
        if (data != null ) {
            inflater.setInput(data, offset, data.length - offset);
        }
        byte[] buffer = new byte[512]; 
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            // Drains output in 512-byte steps until the Inflater needs more input or reaches the
            // end of the deflate stream; input left unconsumed stays for the next call.
            while (!inflater.needsInput() && !inflater.finished()) {
                int  byteCount = inflater.inflate(buffer);
                out.write(buffer, 0, byteCount);
            }
        } catch(DataFormatException format) {
            AppLogger.error("MaaS360GatewaySDK", "Exception in uncompression: " + format);
        }
        // end releases the Inflater's native resources; setting the field to null makes the next
        // call start a fresh stream.
        if(finish) {
            inflater.end();
            inflater = null;
        }
        return out.toByteArray();
    }

    byte[] doCipher(byte[] data) {
        // Null or empty input is returned as is, without touching the cipher.
        if(m_cipher == null || data == null || data.length == 0) {
            return data;
        }
        try {
            data = m_cipher.update(data);
        } catch(Exception e) {
            AppLogger.error("ProxyChannel", e, "Exception caught in doCipher.");
            throw new RuntimeException(e);
        }
        return data;
    }

    byte[] doCipherFinal() {
        if(m_cipher == null) {
            return null;
        }
        try {
            return m_cipher.doFinal();
        } catch(Exception e) {
            AppLogger.error("ProxyChannel", e, "Exception caught in doCipherFinal.");
            throw new RuntimeException(e);
        }
    }


    abstract void onMessage(ByteReader aBuffer) throws IOException;

    abstract void onBodyData(byte[] responseBody);
    
    abstract void onRawData(byte[] data);
    
    abstract void onConnectionClosed();
    
    abstract void onHeadersDone();
 

    /**
     * A no-op once the responder is gone, for example after onError, so a late resume cannot act
     * on a closed channel.
     */
    protected  void resumeInState(S1 state) {
        if( m_responder != null ) {
            setState(state);
            m_responder.resume();
        }
    }

    @Override
    public void onError(Exception aException) {
        m_cipher = null;
        m_responder = null;
        m_socketChannel = null;
        ProxyChannel<S2, S1> pairedChannel = this.m_pairedChannel;

        if( pairedChannel != null ) {
            this.m_pairedChannel = null;
            SocketChannelResponder sl = pairedChannel.getResponder();
            if(sl != null && sl.isWritable()) {
                sl.closeQueued();
            }
        }
    }

    @Override
    public void flush() throws IOException {
    }

    protected void onMessage(ProxyChannel<S2, S1> pc) {

    }

    @Override
    public void write(byte[] aBuffer) throws IOException {
        ByteReader byteReader = new ByteReader(aBuffer);

        // Each onMessage call must consume bytes or change state so that hasRemaining eventually
        // turns false; otherwise this loop never ends.
        while(byteReader.hasRemaining()) {
            onMessage(byteReader);
        }
    }

    protected void requestRead() {
        m_responder.requestRead();
    }

    protected void requestWrite() {
        m_responder.requestWrite();
    }

    @Override
    public void onStart() {

        // When this side starts, the partner is asked to read, as long as it still has a
        // responder.
        if( m_pairedChannel != null && m_pairedChannel.m_responder != null ) {
            m_pairedChannel.requestRead();
        }

    }

    @Override
    public void onPaired() {
    }

    @Override
    public void onComplete() {

        // When this side completes, the partner is asked to write.
        if( m_pairedChannel != null && m_pairedChannel.m_responder != null ) {
            m_pairedChannel.requestWrite();
        }

    }

    /**
     * Each byte is widened as unsigned, so values 128 to 255 become Latin-1 characters. The first
     * visible byte is pushed back so the next state reads it; on false the buffer is used up and
     * the state is unchanged, so skipping continues on the next write.
     */
    protected boolean skipControlChars(ByteReader buffer,
            S1 nextState) {
        char c;

        while( buffer.hasRemaining() ) {
            c = (char) (buffer.readByte() & 0xFF);
            if( !(Character.isISOControl(c) || Character.isWhitespace(c)) ) {
                setState(nextState);
                buffer.unreadByte();
                return true;
            }
        }
        return false;
    }
    
    /**
     * Accumulates into seq across calls and returns true at LF without clearing seq; CR is dropped
     * wherever it appears. size starts at the existing length, so the limit covers the whole line:
     * with 8000, the 8001st character throws.
     */
    protected static boolean readLine(LineBuffer seq, ByteReader buffer, int maxLineSize) {
        int size = seq.length();
        byte nextByte;

        while( buffer.hasRemaining() ) {
            nextByte = buffer.readByte();
            if( nextByte == '\n' ) {
                return true;
            } else if( nextByte == '\r' ) {
                continue;
            }

            if( size++ >= maxLineSize ) {
                throw new RuntimeException("An HTTP line is larger than " + maxLineSize + " bytes.");
            }
            seq.append((char) nextByte);
        }

        return false;
    }

    /**
     * Returns the index of the first non-whitespace character at or after pos, or the length if
     * none.
     */
    protected static int skipWhitespace(CharSequence sequence, int pos) {
        while( pos < sequence.length() ) {
            char current = sequence.charAt(pos++);
            if( !Character.isWhitespace(current) ) {
                return pos - 1;
            }
        }
        return pos;
    }

    /**
     * Returns the index of the first whitespace character at or after pos, or the length if none.
     */
    protected static int skipNonWhitespace(CharSequence sequence, int pos) {
        while( pos < sequence.length() ) {
            char current = sequence.charAt(pos++);
            if( Character.isWhitespace(current) ) {
                return pos - 1;
            }
        }
        return pos;
    }

    /**
     * Length with trailing whitespace removed; 0 for a blank sequence.
     */
    protected static int findTrailingEnd(CharSequence sequence) {
        int end = sequence.length();
        while( end > 0 && Character.isWhitespace(sequence.charAt(end - 1)) ) {
            end--;
        }

        return end;
    }

    /**
     * Always returns three strings. For "GET /a HTTP/1.1": first=0, middle=3, last=4, pos=6,
     * last2=7, end=15, giving "GET", "/a", "HTTP/1.1". The third keeps any inner spaces and is
     * empty when missing.
     */
    protected String[] parseRequestLine(String initialLine) {

        int pos;
        int first = skipWhitespace(initialLine, 0);
        int middle = skipNonWhitespace(initialLine, first);
        int last = skipWhitespace(initialLine, middle);
        pos = skipNonWhitespace(initialLine, last);
        int last2 = skipWhitespace(initialLine, pos);
        int end = findTrailingEnd(initialLine);

        List<String> totalParsed = new ArrayList<String>();
        //GET RESOURCE HTTP/1.1 (i.e. 3 strings)
        totalParsed.add(initialLine.substring(first, middle));
        totalParsed.add(initialLine.substring(last, pos));
        totalParsed.add(last2 < end ? initialLine.substring(last2, end) : "");

        return totalParsed.toArray(new String[totalParsed.size()]);
    }

    /**
     * Always returns name and value. For "Host: x.com ": name=0, nameEnd=4, colon=5, valueStart=6,
     * valueEnd=11, giving "Host" and "x.com". A line without a colon gets an empty value.
     */
    protected static String[] parseHeaderLine(String headerLine) {

        String[] parsedLines;

        int end = headerLine.length();
        int name = skipWhitespace(headerLine, 0);
        int nameEnd;

        // Skip over name
        for( nameEnd = name; nameEnd < end; nameEnd++ ) {
            char curChar = headerLine.charAt(nameEnd);
            if( curChar == ':' || Character.isWhitespace(curChar) ) {
                break;
            }
        }

        int colon;
        // Skip ahead to just past the colon
        for( colon = nameEnd; colon < end; colon++ ) {
            if( headerLine.charAt(colon) == ':' ) {
                colon++;
                break;
            }
        }

        int valueStart = skipWhitespace(headerLine, colon);
        if( valueStart == end ) {
            parsedLines = new String[2];
            parsedLines[0] = headerLine.substring(name, nameEnd);
            parsedLines[1] = "";
        } else {
            int valueEnd = findTrailingEnd(headerLine);
            parsedLines = new String[2];
            parsedLines[0] = headerLine.substring(name, nameEnd);
            parsedLines[1] = headerLine.substring(valueStart, valueEnd);
        }

        return parsedLines;
    }

    protected static final boolean isHopByHopHeader(String header) {

        // The list is lower case and the match ignores case, so "Connection" matches.
        for(String h : HOP_BY_HOP_HEADERS) {
            if(h.equalsIgnoreCase(header)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Stores the pending header and clears it; calling it with nothing pending does nothing.
     */
    private void flushHeader() {
        if( mHeaderName != null ) {
            mHttpHeaders.put(mHeaderName, (Object) mHeaderValue);
            mHeaderValue = null;
            mHeaderName = null;
        }
    }

    /**
     * Returns true at the blank line that ends the headers and false when the buffer runs out
     * mid-headers. mSeq and the pending name and value carry over to the next call.
     */
    protected boolean parseHeaders(
            ByteReader buffer) throws NumberFormatException, IOException {

        if( mHttpHeaders == null ) {
            mHttpHeaders = new HttpHeadersImpl(false);
        }

        while( readLine(mSeq, buffer, 8000) ) {
            if( mSeq.length() == 0 ) {
                flushHeader(); // END of HEADER
                return true;
            }
            String line = mSeq.toString();
            mSeq.clear();
            // The line is never empty here because the empty case returned above, so charAt(0) is
            // in range.
            char lastChar = line.charAt(0);
            // A line starting with a space or tab continues the previous header; it is trimmed and
            // joined with one space.
            if( mHeaderName != null && (lastChar == ' ' || lastChar == '\t') ) {
                mHeaderValue += " " + line.trim();
            } else {
                if( mHeaderName != null ) {
                    flushHeader();
                }
                String[] list = parseHeaderLine(line);
                mHeaderName = list[0];
                mHeaderValue = list[1];
            }
        }
        return (false);
    }


    /**
     * Reads hex digits up to a ';' extension, whitespace or a control character: "1a;x=y" gives
     * 26. An empty or non-hex size throws NumberFormatException.
     */
    protected static int parseHexChunkSize(String line) {
        line = line.trim();
        int semiPos = -1;
        lineloop:
            for( int i = 0; i < line.length(); i++ ) {
                char c = line.charAt(i);
                switch(c) {
                case ';':
                    semiPos = i;
                    break lineloop;

                default:
                    if( Character.isWhitespace(c) || Character.isISOControl(c) ) {
                        semiPos = i;
                        break lineloop;
                    }
                }
            }

        String chunkSize;
        if( semiPos >= 0 ) {
            chunkSize = line.substring(0, semiPos);
        } else {
            chunkSize = line;
        }
        return Integer.parseInt(chunkSize, 16);
    }


    // States of parsing an HTTP message
    protected enum ParseState {
        DISCONNECTED, SKIP_CONTROL_CHARS, READ_INITIAL,
        READ_HEADERS, READ_VARIABLE_LENGTH_CONTENT, READ_FIXED_LENGTH_CONTENT,
        READ_CHUNK_SIZE, READ_CHUNKED_CONTENT, READ_CHUNK_DELIMITER, READ_CHUNK_FOOTER,
        READ_COMPLETED, PAIRING
    }
    
    // States of a proxied connection
    protected enum ChannelState {
        WAITING_CONNECTION, CONNECTED, SKIP_CONTROL_CHARS,
        READ_INITIAL, READ_HEADERS, READ_VARIABLE_LENGTH_CONTENT,
        READ_FIXED_LENGTH_CONTENT, READ_CHUNK_SIZE, READ_CHUNKED_CONTENT,
        READ_CHUNK_DELIMITER, READ_CHUNK_FOOTER, WAITING_DISCONNECT, DISCONNECTED,
        KEPT_ALIVE
    }

    protected static final List<String> HOP_BY_HOP_HEADERS = Arrays.asList(new String[] {
        "connection",
        "keep-alive",
        "proxy-authenticate",
        "proxy-authorization",
        "te",
        "trailers",
        "upgrade"
    });
    
    protected static final byte[] NEW_LINE = {'\r', '\n'};
    protected static final String NEW_LINE_STR = "\r\n";
    protected static final Charset US_ASCII = Charset.forName("US-ASCII");

    // Gateway encryption
    private static final String AES = "AES";
    private static final String TRANSFORMATION = "AES/CTR/NoPadding";

    /**
     * Per-instance id from a static counter; the first channel gets 2, since the counter starts at
     * 1 and is incremented before use. ProxyTimeoutHandler keys its maps by this id.
     */
    private final Long connectionId = idGen.incrementAndGet();
    private static final AtomicLong idGen = new AtomicLong(1);

    protected boolean m_isSsl = false;
    protected boolean isResponseCompressed = false;
    
    NioService m_nioService;
    SocketChannel m_socketChannel;

    ProxyChannel<S2, S1> m_pairedChannel;

    InetSocketAddress m_address;

    S1 currentState;
    protected SocketChannelResponder m_responder;

    LineBuffer mSeq = new LineBuffer(128);

    HttpHeaders mHttpHeaders;
    String mHeaderName;
    String mHeaderValue;
    protected int chunkSize;
    
    private Inflater inflater;

    // Gateway encryption
    boolean viaGateway = false;
    ProxyConfigStore.GatewayConfig currGateway = null;
    private Cipher m_cipher;
    /**
     * -1 means no counter yet; see initCipher.
     */
    long ivCounter = -1;
    /**
     * -1 means the length is not yet set.
     */
    protected long contentLength = -1;
    protected long contentServed = 0;

}
