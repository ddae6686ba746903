package unnamed;

/**
 * Buffers input into 4-byte words and hands each full word to processWord; byteCount tracks the
 * total input for the length padding.
 */
public abstract class BlockDigest{
	private byte[] buffer=new byte[4];
	private int bufferOffset=0;
	private long byteCount;

    protected BlockDigest(){
    }

    private void updateByte(byte input){
    	buffer[bufferOffset++]=input;

    	if(bufferOffset==buffer.length){
    		processWord(buffer,0);
    		bufferOffset=0;
    	}

    	byteCount++;
    }

    public final void update(byte[] input,int offset,int len){
		// fill the current word
		while(bufferOffset!=0&&len>0){
			updateByte(input[offset]);
			offset++;
			len--;
		}
		// process whole words.
		while(len>buffer.length){
			processWord(input,offset);
			offset+=buffer.length;
			len-=buffer.length;
			byteCount+=buffer.length;
		}
		// load in the remainder.
		while(len>0){
			updateByte(input[offset]);
			offset++;
			len--;
		}
    }

    public final void finish(){
		// The length is taken before padding, so the pad bytes are not counted: 5 bytes gives 40
		// bits.
		long bitLength=(byteCount<<3);
		// add the pad bytes.
		updateByte((byte)128);
		while(bufferOffset!=0){
			updateByte((byte)0);
		}
		processLength(bitLength);
		processBlock();
    }

    public void reset(){
		byteCount=0;
		bufferOffset=0;
		for(int i=0;i<buffer.length;i++){
			buffer[i]=0;
		}
    }

    protected abstract void processWord(byte[] buffer, int offset);
    protected abstract void processLength(long bitLength);
    protected abstract void processBlock();
}
