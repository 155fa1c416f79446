package com.sap.wilyread.xml;

import com.sap.wilyread.config.ConfigManager;
import com.sap.wilyread.constants.Constants;
import com.sap.wilyread.main.Main;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

/*
 * Splits a transaction trace XML file into part files.
 * 
 * Uses simple byte positions of the trace elements instead of regular expression search.
 * */

public class XMLHeaderManager {
	
	private final String line_first           = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>";
	private final String line_last            = "</TransactionTracerSession>";
	
	//example line: <!-- Current part:## -->  - ## will be replaced with the current part ID
	private final String annotation_autoGen   = "***OWTI-Auto-generated XML part.***";
	private final String line_partID          = "<!-- "+annotation_autoGen+" - Current part:## -->";
	
	//second line of the input file, copied into each part
	private String line_header = null;
	
	/**
	 * Byte offsets into the source file; startIndex inclusive, endIndex exclusive.
	 */
	public static class XMLHeaderEntry{
		public long startIndex = -1;
		public long endIndex = -1;
	}
	
	public static class XMLPart{
		public int partIndex = -1;
		public List<XMLHeaderEntry> entrySubSet = null;
		public String tempFilePath = null;
	}
	
	private List<XMLPart> xmlParts = new LinkedList<XMLPart>();
	
	public List<XMLPart> getXMLParts() {
		return xmlParts;
	}
	
	//maximum number of bytes read at once from the source file
	private final int bufferSize = 4000000;
	
	private int xmlPartIndex = -1;
	
	//largest number of traces per part that the setting accepts
	public static final int MAX_TRACES_PER_PART = 25;

	public void setXMLPartIndex( int idx ) {
		// Valid range is 0 to size-1; an empty list rejects every index.
		if( idx < 0 || idx > xmlParts.size() -1 ) {
			throw new IndexOutOfBoundsException(String.format("Index value %d is out of bounds. XML parts size is %d", idx, xmlParts.size() ));
		}
		xmlPartIndex = idx;
	}

	public int getXMLPartIndex() {
		return xmlPartIndex;
	}
	
	public String getFilePathForCurrentXMLPart() {
		return xmlParts.get( xmlPartIndex ).tempFilePath;
	}
	
	/**
	 *  Reads a line up to "\n" and keeps a "\r" before it, so its bytes plus one are the bytes
	 *  that the line takes in the file.
	 *
	 *  @return the line, or null at the end of the file.
	 * */
	private static String readLine( BufferedReader br ) throws IOException {
		StringBuilder line = new StringBuilder();
		int c;
		while( (c = br.read()) != -1 && c != '\n' ) {
			line.append( (char) c );
		}
		return ( c == -1 && line.length() == 0 ) ? null : line.toString();
	}
	
	/**
	 *  Parses the whole XML file and stores the byte positions of the trace entries.
	 *  Then splits the entries into parts and writes each part to its temporary file.
	 * 
	 *  @param  file Full File instance.
	 *  @return true if the XML file contains already auto-generated XML parts. False otherwise.
	 * */
	public boolean loadXML( File file ) {
		
		this.xmlPartIndex = - 1;
		String sCurrentLine = null;
		BufferedReader br = null;

		try{
			
			List< XMLHeaderEntry > headerEntries = new LinkedList< XMLHeaderEntry >();

			br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));

			long bytePositionIndex = 0;
			int lineIndex         = 0;
			XMLHeaderEntry entry = null;
			
			while( (sCurrentLine = readLine( br )) != null ) {
				
				// Any line carrying the marker makes the whole file count as an earlier output
				// part, and no parts are built.
				if( sCurrentLine.contains( annotation_autoGen ) ) {
					//already parsed - we can return
					return true;
				}
				
				// The second line of the input (index 1) becomes the header repeated in every
				// part.
				if( lineIndex == 1 ) {
					this.line_header = sCurrentLine;
				}
				
				// The trailing space keeps "<TransactionTracerSession" from matching. A line
				// holding both the start and end tags is handled only as a start.
				if( sCurrentLine.contains("<TransactionTrace ") ) {
					if( entry != null ) {
						throw new IllegalArgumentException("Trace end element missing!");
					}
					entry = new XMLHeaderEntry();
					entry.startIndex = bytePositionIndex;
				} else if( sCurrentLine.contains("</TransactionTrace>") ) {
					if( entry == null ) {
						throw new IllegalArgumentException("Input XML is not well formatted!");
					}
					if( entry.startIndex < 0 ) {
						throw new IllegalArgumentException("Trace end element missing!");
					}
					// endIndex is exclusive and stops before the closing line's terminator; e.g. a
					// 19-byte "</TransactionTrace>" line at offset 200 gives 219.
					entry.endIndex = bytePositionIndex + sCurrentLine.getBytes("UTF-8").length;
					headerEntries.add( entry );
					entry = null;
				}
				
				lineIndex++;
				// Adds one byte for the "\n" that readLine strips; a "\r" before it stays in the
				// line, so offsets match the file with either terminator.
				bytePositionIndex += (sCurrentLine.getBytes("UTF-8").length + 1);
				
			}
			
			// The parts of an earlier split are deleted only now that the file is known to be no
			// part itself.
			deleteTempFiles();
			this.xmlParts = new LinkedList<XMLPart>();
			
			if( headerEntries.size() < 1 ) {
				throw new IllegalArgumentException( new StringBuilder("No trace entries found in the input file: ").append( file.getAbsolutePath() ).toString() );
			}
			
			br.close();
			
			int currentPartIdx = 0;
			int currentHeaderCounter = 0;
			
			List<XMLHeaderEntry> currentPartEntries = new LinkedList<XMLHeaderEntry>();
			
			for( int i=0; i<headerEntries.size(); i++ ) {
				
				currentPartEntries.add( headerEntries.get( i ) );
				currentHeaderCounter++;
				
				// Closes a part after Main.xmlPartSize entries or at the last entry; with a size
				// of 500, 1200 entries give parts of 500, 500 and 200.
				if( (currentHeaderCounter >= Main.xmlPartSize) || i >= headerEntries.size() - 1 ) {
					
					XMLPart xmlPart = new XMLPart();
					xmlPart.tempFilePath =  new StringBuilder( String.valueOf( Main.xmlTempFileFolder ) ).append( System.getProperty("file.separator") ).append( file.getName() ).append( Constants.FILE_PART_SUFFIX ).append( currentPartIdx ).append(".xml").toString();
					xmlPart.partIndex = currentPartIdx;
					xmlPart.entrySubSet = currentPartEntries;
					
					xmlParts.add( xmlPart );
					
					writeXMLPartToFile( xmlPart, file );

					currentPartEntries = new LinkedList<XMLHeaderEntry>();
					currentPartIdx++;
					currentHeaderCounter = 0;
					
				}
				
			}
			
			return false;
			
		} catch( Exception e ) {
			// Every failure, IO errors included, reaches the caller as IllegalArgumentException.
			throw new IllegalArgumentException("Error during parsing the input XML file.", e);
		} finally {
			// Runs on every exit, including the early return for part files.
			Main.splashScreenManager.removeAllSplashScreens();
			if( br != null ) {
				try{
					br.close();
				}catch(IOException e) {}
			}
		}
	}
	
	private void writeXMLPartToFile( XMLPart xmlPart, File sourceFile ) throws IOException {
		
		File partFile = new File( xmlPart.tempFilePath );
		
		if( partFile.exists() ) {
			if( !partFile.delete() ) {
				throw new IOException(new StringBuilder("Could not delete previous temporary file ").append( xmlPart.tempFilePath ).toString() );
			}
		}
		
		if( !partFile.createNewFile() ) {
			throw new IOException(new StringBuilder("Could not create temporary file ").append( xmlPart.tempFilePath ).toString() );
		}
		
		BufferedWriter bw = null;
		
		try{
			
			bw = new BufferedWriter( new OutputStreamWriter( new FileOutputStream( partFile ), "UTF-8" ) );
			
			//write the XML declaration first
			bw.write( XMLHeaderManager.this.line_first + "\n" );
			
			//annotation marking the file as auto-generated part with its part number
			String currentPartIDXMLAnnotation = XMLHeaderManager.this.line_partID;
			// Turns "##" into the part number between hashes, e.g. "Current part:#3#".
			currentPartIDXMLAnnotation = currentPartIDXMLAnnotation.replaceAll(
									"##",
									new StringBuilder("#").append( xmlPart.partIndex ).append("#").toString() );
			
			bw.write( currentPartIDXMLAnnotation + "\n" );
			
			bw.write( XMLHeaderManager.this.line_header + "\n" );
			
			//write the trace entries of this part
			writeXMLPartContent( bw, xmlPart, sourceFile );
			
			// The newline separates the last entry, which ends without its terminator, from the
			// closing root element.
			bw.write( "\n" + XMLHeaderManager.this.line_last );
			
		} finally {
			if( bw != null ){
				bw.close();
			}
		}
		
	}
	
	private void writeXMLPartContent( BufferedWriter bw, XMLPart xmlPart, File sourceFile ) throws IOException {
		
		RandomAccessFile raFile = null;
		
		try{
			
			raFile = new RandomAccessFile( sourceFile, "r" );
			
			for( XMLHeaderEntry entry : xmlPart.entrySubSet ) {
				
				int bytesRead = 0;
				int currentEntryLength = (int) (entry.endIndex - entry.startIndex);
				
				System.gc();
				
				// The whole entry is held in memory at once; only the reads are chunked.
				ByteBuffer byteBuffer = ByteBuffer.allocate( currentEntryLength );

				raFile.seek( entry.startIndex );
				
				//read the entry in chunks of at most bufferSize bytes
				do{
					
					int lengthToRead = bufferSize;
					
					// The last chunk is shortened to the remainder; a 9,000,000-byte entry is read
					// as 4,000,000, 4,000,000 and 1,000,000 bytes.
					if( lengthToRead > (currentEntryLength - bytesRead) ) {
						lengthToRead = currentEntryLength - bytesRead;
					}
					
					ByteBuffer currentBytesBuffer = ByteBuffer.allocate( lengthToRead );
					int currentBytesRead = raFile.read( currentBytesBuffer.array(), 0, lengthToRead );
					bytesRead += currentBytesRead;

					byteBuffer.put( currentBytesBuffer );
					
				} while( bytesRead < currentEntryLength );

				// The entry is decoded only after all chunks are joined, so a multi-byte UTF-8
				// character is never split at a chunk boundary.
				bw.write( new String( byteBuffer.array(), "UTF-8" ) );
			}
			
		} finally {
			
			if( raFile != null ) {
				raFile.close();
			}
		}
	}

	/**
	 *  Rebuilds the part list from the part files existing next to the given part file,
	 *  sets the current part index and updates the file control panel.
	 * 
	 *  @param  fileToLoad path of the part file being loaded.
	 * */
	public void determinePartInfo( String fileToLoad ) {
		
		// Integer.valueOf throws NumberFormatException if the text after the suffix is not a
		// number.
		String partStr = fileToLoad.substring( fileToLoad.lastIndexOf( Constants.FILE_PART_SUFFIX ) + Constants.FILE_PART_SUFFIX.length() );
		partStr = partStr.replaceAll(".xml", "");
		
		int partNumber = Integer.valueOf( partStr );
		
		XMLPart part = null;
		this.xmlParts = new LinkedList<XMLPart>();
		
		//check parts smaller than the current one - it may be loaded initially not from the first part
		for( int i=0; i<partNumber; i++ ) {
			String tempFilePath = getPartFileNameIfExists( i, fileToLoad );
			if( tempFilePath != null ) {
				part = new XMLPart();
				part.partIndex = i;
				part.tempFilePath = tempFilePath;
				this.xmlParts.add( part );
			}
		}
		
		part = new XMLPart();
		part.partIndex = partNumber;
		part.tempFilePath = fileToLoad;
		this.xmlParts.add( part );
		
		// The upward scan stops at the first missing part file and never goes past part 499.
		for( int i=(partNumber+1); i<500; i++ ) {
			String tempFilePath = getPartFileNameIfExists( i, fileToLoad );
			if( tempFilePath == null ) {
				break;
			} else {
				part = new XMLPart();
				part.partIndex = i;
				part.tempFilePath = tempFilePath;
				this.xmlParts.add( part );
			}
		}
		
		// The part number is used as a list position, so it selects this file only when no lower
		// part was skipped.
		Main.xmlHeaderManager.setXMLPartIndex( partNumber );

		// Shown 1-based, e.g. "Current file part: 2/5".
		Main.gMainFrame.updateAndShowFileControlPanel( new StringBuilder("Current file part: ").append( Main.xmlHeaderManager.getXMLPartIndex() + 1 ).append("/").append( Main.xmlHeaderManager.getXMLParts().size() ).toString() );
		
	}
	
	private String getPartFileNameIfExists( int i, String fileToLoad ) {
		
		String testFileName = fileToLoad.substring( 0, fileToLoad.lastIndexOf( Constants.FILE_PART_SUFFIX ) + Constants.FILE_PART_SUFFIX.length() );
		testFileName = testFileName.concat( new StringBuilder( String.valueOf(i) ).append(".xml").toString() );
		return new File( testFileName ).exists() ? testFileName : null;
	}
	
	public void loadNext() {
		
		int newIndex = (xmlPartIndex + 1);
		
		// No-op on the last part; loadPrev likewise on the first.
		if( xmlParts.size() - 1 < newIndex ) {
			return;
		}
		
		if( xmlParts.size() > 1 ) {
			Main.loadFile( xmlParts.get( newIndex ).tempFilePath, false, true );
		}
	}
	
	public void loadPrev() {
		
		int newIndex = (xmlPartIndex - 1);
		if( newIndex < 0 ) {
			return;
		}
		
		if( xmlParts.size() > 1 ) {
			Main.loadFile( xmlParts.get( newIndex ).tempFilePath, false, true );
		}
	}
	
	public void loadFirst() {
		
		if( xmlParts.size() > 1 ) {
			Main.loadFile( xmlParts.get( 0 ).tempFilePath, false, true );
		}
		
	}
	
	public void loadLast() {
		
		if( xmlParts.size() > 1 ) {
			Main.loadFile( xmlParts.get( xmlParts.size() - 1 ).tempFilePath, false, true );
		}
	}
	
	public void deleteTempFiles() {
		
		// Deletion errors are ignored and the list itself is left unchanged.
		if( this.xmlParts == null || this.xmlParts.size() < 1 ) {
			return;
		}
		
		try{
			
			for( XMLPart part: this.xmlParts ) {
				File tFile = new File( part.tempFilePath );
				try{
					if( tFile.exists() ) {
						tFile.delete();
					}
				}catch( Exception e ) {}
			}
			
		} catch( Exception e ) {}
	}

	/**
	 *  Loads the part with the given index.
	 * 
	 *  @param  selectedIndex index of the part to load.
	 * */
	public void jumpTo(int selectedIndex) {

		// selectedIndex is not range-checked; an invalid index throws from get.
		if( this.xmlParts.size() > 1 ) {
			Main.loadFile( xmlParts.get( selectedIndex ).tempFilePath, false, true );
		}
	}
	
	/**
	 * "0" gives 1, "30" gives 500, unparsable text keeps 500, and a missing setting falls back to
	 * Main.xmlPartSize.
	 */
	public static int getMaxFilePartSetting() {
		int maxTracesPerPartsCurrent = 500;
		String maxTracesPerParts = ConfigManager.getConfigParamValue( "MAX_NUMBER_OF_TRACES_IN_FILEPARTS" );
		if( maxTracesPerParts != null  ){
			try{
				maxTracesPerPartsCurrent = Integer.valueOf( maxTracesPerParts );
				if( maxTracesPerPartsCurrent < 1 ) {
					maxTracesPerPartsCurrent = 1; //ensure min value 1
				} else if( maxTracesPerPartsCurrent > MAX_TRACES_PER_PART ) {
					maxTracesPerPartsCurrent = 500; //values above the maximum fall back to the default
				}
			}catch( Exception e ) {}
		} else{
			maxTracesPerPartsCurrent = Main.xmlPartSize;
		}
		
		return maxTracesPerPartsCurrent;
	}
	
	public static boolean getUseLegacyModeSetting() {
		// Case-sensitive: "true" gives false.
		boolean useLegacyMode = "TRUE".equals( ConfigManager.getConfigParamValue( "USE_LEGACY_MODE" ) ); 
		return useLegacyMode;
	}
	
	public static String getTempFileFolderSetting() {
		String tempFilePath = ConfigManager.getConfigParamValue( "TEMP_FILE_PARTS_FOLDER" );
		// Falls back to Main.userHomeFolder when the setting is absent.
		if( tempFilePath == null ) {
			tempFilePath = Main.userHomeFolder;
		}
		return tempFilePath;
	}
}
