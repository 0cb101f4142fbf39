package com.zaldavio.hspice;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Data page. All values are stored as floats.
 */
public class DataPage {

    private boolean   hasHeaderValue;
    /**
     * Until a page header value is read, this also acts as the end-marker threshold.
     */
    float       headerValue    = 1e30f;
    boolean     loadData       = true;
    // Start and end byte positions of v data in the buffer
    private List       positions;
    private ByteBuffer buffer;
    private int[]      sizes;   // Sizes of data columns
    private boolean[]  flags;   // Type flags of data columns
    private float[]    values;      // Data values
    private int        columns;
    private int        rows;
    private int        offset;
    private boolean    textFormat;
    private int        totalSize;
    boolean            loaded;
    private boolean  initialized = false;
    int endPosition; 

    /**
     * Text values are fixed-width fields of 11 bytes, 7 per line.
     */
    private static int valueLength    = 11;
    private static int valuesPerLine  = 7;

    /**
     * Constructor.
     * 
     * @param buffer The data buffer.
     * @param offset offset to data start position in the buffer.
     * @param index Index of this data
     * @param columnsOfData Number of columns of data.
     * @param dataSizes Sizes of data columns.
     * @param typeFlags Type flags of data columns.
     * @param hasHeaderValue flag for having a header value at the start of the page
     * @param textFormat Indicates if this is data text format.
     */
    public DataPage( ByteBuffer buffer, int offset,
                     int index, int columnsOfData,
                     int[] dataSizes, boolean[] typeFlags,
                     boolean hasHeaderValue, boolean textFormat ) {

        this.buffer = buffer;
        this.offset = offset;		
        this.columns = columnsOfData;
        
        // The arrays are copied, so later changes by the caller do not reach this page.
        sizes = new int[dataSizes.length];
        for (int j=0; j<dataSizes.length; j++ )
            sizes[j] = dataSizes[j];
            
        flags = new boolean[typeFlags.length];
        for (int j=0; j<typeFlags.length; j++)
            flags[j] = typeFlags[j];
            
        this.hasHeaderValue = hasHeaderValue;
        this.textFormat = textFormat;
        
        if ( this.textFormat) {
            readText();
        } else {
            readBinary();
        }
    }

    /**
     * Reads the page from binary data, block by block.
     */
    private void readBinary() {
        try {            
            // Read the first block header
            buffer.position(offset + 4);           
            int blockStart = buffer.position();          
            buffer.getInt();
            
            int pageHeaderIntegers[] = new int[4];
            for ( int j=0; j<pageHeaderIntegers.length; j++ ) {
                pageHeaderIntegers[j] = buffer.getInt();
            }

            // Word 3 is expected to be word 1 times four, a byte count against a word count. A
            // mismatch only prints a warning.
            if ( pageHeaderIntegers[3] != pageHeaderIntegers[1] << 2 ) {
                System.out.println( "Warning: module size inconsistency!" );
            }
            totalSize = pageHeaderIntegers[1];
            int count = 0;

            positions = new ArrayList();
            // Start position of the first block's data
            positions.add( blockStart + 20);        
            // Read the following block headers until the end marker is found
            while ( count < 1000000 ) {
                // Each block has a five-word header (20 bytes), and totalSize counts data words
                // including the end marker, so this lands on the last data word seen so far. For
                // example, with totalSize 100 and count 0 it reads at blockStart + 416, and that
                // block's data runs from blockStart + 20 to blockStart + 420.
                buffer.position( blockStart + ((totalSize + 5 * (count + 1) - 1)
                    << 2) );
                 // The terminator is any float at or above headerValue, which is still 1e30f here
                 // because the page's own header value is read only during loading.
                 if ( buffer.getFloat() >= headerValue ) {
                    // End position of the last block's data
                    endPosition = buffer.position() - 4;
                    positions.add(endPosition );
                    break;
                }
                positions.add( buffer.position());
                buffer.getInt();
                for ( int j = 0; j < pageHeaderIntegers.length; ++j ) {
                    pageHeaderIntegers[j] = buffer.getInt();
                }
                if ( pageHeaderIntegers[3] != pageHeaderIntegers[1] << 2 ) {
                    System.out.println( "Warning: module size inconsistency!" );
                }
                int moduleSize = pageHeaderIntegers[1];
                ++count;
                totalSize += moduleSize;
                // Start position of the next block's data
                positions.add( buffer.position() );
            }
            
            if ( hasHeaderValue ) {
                // One word is subtracted for the end marker and one for the leading header value.
                // Any leftover that does not fill a row is dropped.
                rows = (totalSize - 2) / columns;
                if ( (totalSize - 2) % columns > 0 ) {
                    System.out.println( "Page size inconsistency found." );
                }

            } else {
                rows = (totalSize - 1) / columns;
                if ( (totalSize - 1) % columns > 0 ) {
                    System.out.println( "Page size inconsistency found." );
                }

            }
            // Allocate memory and read data from the buffer
            if (loadData) {
                values = new float[columns * rows];
                int nColumns = 0;
                // positions always holds start and end pairs, one pair per block, so two next()
                // calls per pass stay balanced.
                for ( Iterator i = positions.iterator(); i.hasNext(); ) {
                    int p1 = ((Integer)i.next()).intValue();
                    int p2 = ((Integer)i.next()).intValue();

                    buffer.position( p1 );
                    if ( hasHeaderValue && nColumns == 0 ) {

                        headerValue = buffer.getFloat();

                        p1 += 4;

                    }
                    // The float view starts at the current position, so after the header value is
                    // consumed it begins on the first data value.
                    FloatBuffer f = buffer.asFloatBuffer();

                    // nColumns is a running count of values copied, used as the destination
                    // offset.
                    f.get( values, nColumns, (p2 - p1) / 4 );

                    nColumns += (p2 - p1) / 4;

                }
                if ( (nColumns != (totalSize - 1)) && !hasHeaderValue ) {
                    System.out.println(
                        "Data integrity may not be held after loading." );
                }
                loaded = true;
            }
        
        } catch ( Exception e ) {
            // Errors are only printed, so the page can be left with loaded false and values unset.
            System.out.println( "Error: " + e.toString() );
        }
    }

    private void readText() {
        try {
            // buffer position at the beginning of the page.
            buffer.position( offset );
            int newLineCount = 0;
            Vector tempValues = new Vector();
            int valuesRead = 0;
            byte[] text = new byte[valueLength];
            byte  newLineByte;
            
            while ( buffer.hasRemaining() ) {            	
                buffer.get( text );
                String v = new String( text );                
                
                // The text end marker is matched as an exact 11-character string, not as a number.
                if ( v.equals( "0.10000E+31" ) ) {                	
                    break;
                } else {
                    tempValues.addElement( v );
                    ++valuesRead;
                }
                // Assume 7 values per line
                if ( (valuesRead % valuesPerLine) == 0 ) {
                    // The first full line decides whether lines end in one byte or two.
                    // newLineCount stays 0 if no line-end byte follows, and the check repeats on
                    // the next full line.
                    if ( newLineCount == 0 ) {
                        // Count the line end bytes after the first full line
                        if( ( newLineByte = buffer.get() )==0xA || newLineByte==0xD ){
                            ++newLineCount;
                        }
                        if( ( newLineByte = buffer.get() )!=0xA && newLineByte!=0xD ){
                            buffer.position( buffer.position() - 1);
                            continue;
                        }
                        ++newLineCount;
                        continue;
                    }
                    // Skip the line end bytes
                    buffer.get();
                    if ( newLineCount > 1 )
                        buffer.get();
                } //if valuesRead % 7==0
            }// while()

            System.out.println( "Assign data to data page" );
     	        
            // This local shadows the field and skips the header value entry in tempValues.
            int offset = 0;
            
            if ( hasHeaderValue ) {
                rows = (tempValues.size() - 1) / columns;
                headerValue = Float
                    .valueOf((String)tempValues.elementAt(0) ).floatValue();
                offset = 1;
            } else {
                rows = tempValues.size() / columns;
            }
            values = new float[columns * rows];
           
            for ( int i = offset; i < values.length + offset; i++ )
                values[i - offset] = Float.valueOf( (String)tempValues
                    .elementAt( i ) ).floatValue();         

            // Move to the line end after the data
            while ( buffer.hasRemaining() ) { 
            	if( ( newLineByte = buffer.get() )==0xA || newLineByte==0xD ){
            		break;
                } //if bytes new line char exists
            	
            }
            
            // Move past the line end and record the end position
            if ( buffer.hasRemaining() ) {
            	
            	// A CRLF ending is consumed as a pair. If the buffer runs out first, endPosition
            	// keeps its previous value.
            	if(( newLineByte = buffer.get() ) == 0xA || newLineByte==0xD){
                   } else {
    		         buffer.position( buffer.position() - 1);
    	           }
            	endPosition = buffer.position();            	
            } //if space available, then the endPosition moved
    
            loaded = true;
        } catch ( Exception e ) {
            System.out.println( "Error: " + e.toString() );
        }
    }

    /**
     * Gets data page values of a column by column sequence number.
     * 
     * @param column Sequence number of column.
     * @return Array of data of the column.
     */
    public final float[] getColumn( int column ) {

        float[] colValues;

        // if all data has been loaded into buffer, then get data directly
        if ( loaded ) {
            colValues = new float[rows];
            for ( int i = 0; i < rows; i++ )
                colValues[i] = values[i * columns + column];
            return colValues;
        } else {
            // Otherwise, read data of this column
            colValues = new float[rows];

            try {
                // move pointer to the real data place
                int startPosition = offset + 4;
                buffer.position( offset + 4 );
                buffer.getInt();
                // Read integers and move pointer to the start position
                int pageHeaderIntegers[] = new int[4];
                for ( int j = 0; j < pageHeaderIntegers.length; j++ )
                    pageHeaderIntegers[j] = buffer.getInt();
                int nColumns = pageHeaderIntegers[1];
                // Get header value
                if ( hasHeaderValue )
                    headerValue = buffer.getFloat();

                int nReadValues = 0;
                float v;
                for ( int i = 0; i < 1000000000; i++ ) {
                    if ( (v = buffer.getFloat()) >= 1e30f ) {
                        break;
                    } else {
                        // This is row-major order: with 3 columns, value 7 is row 2, column 1.
                        int row = nReadValues / columns;
                        int col = nReadValues - row * columns;
                        if ( row < rows && col < columns && col == column )
                            colValues[row] = v;
                        ++nReadValues;
                    }
                    // Skip the block header
                    if ( (buffer.position() - startPosition)
                        % ((nColumns + 5) << 2) == 0 ) {
                        buffer.position( buffer.position() + 20 );
                    }
                }
                loaded = true;
            } catch ( Exception e ) {
                System.out.println( "Error durin reading data: "
                    + e.toString() );
            }
        }

        return colValues;
    }

    public static void main( String[] args ) {
    }

}
