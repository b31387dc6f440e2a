/*
 * Checks that starting MainApp builds every listed data file in the files folder from its asset
 * pieces. Stale copies are overwritten, and a file already at its listed size is kept. The
 * expected contents show that each piece holds its own asset name as text, so a joined file reads
 * as its piece names in order.
 */
package com.evvofen.mc2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith( RobolectricTestRunner.class )
public class ResTest {

	private static String read( File dir, String name ) throws Exception {
		return new String( Files.readAllBytes( new File( dir, name ).toPath() ), "UTF-8" );
	}

	private static void write( File dir, String name, byte[] content ) throws Exception {
		File file = new File( dir, name );
		file.getParentFile().mkdirs();
		Files.write( file.toPath(), content );
	}

	@Test
	public void startJoinsEveryFileFromItsPieces() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		// Stale copies: the asserts below expect both to be rewritten from their pieces.
		write( dir, "data/tips.blk", "old tips".getBytes( "UTF-8" ) );
		write( dir, "fonts/fonts_eu.bin", "old font".getBytes( "UTF-8" ) );
		// There already with its listed size: left as it is.
		byte[] listed = new byte[Res.sizes[Arrays.asList( Res.files ).indexOf( "ui_medium/MenuWait.blk" )]];
		// Filled with 'w' so that it differs from what its pieces would give, which means finding
		// it unchanged proves the size check skipped it.
		Arrays.fill( listed, (byte)'w' );
		write( dir, "ui_medium/MenuWait.blk", listed );

		Robolectric.buildActivity( MainApp.class ).setup();

		for( String name : Res.files )
			assertTrue( name, new File( dir, name ).isFile() );
		assertEquals( 453, Res.files.length );
		assertEquals( "fonts/fonts_ja.bin.00fonts/fonts_ja.bin.01", read( dir, "fonts/fonts_ja.bin" ) );
		// A file and its pieces can sit in differently named folders: tiles/_lang_de/gui.pvr is
		// built from tiles/lang_de/gui.pvr.00.
		assertEquals( "tiles/lang_de/gui.pvr.00", read( dir, "tiles/_lang_de/gui.pvr" ) );
		assertEquals( "data/tips.blk.00", read( dir, "data/tips.blk" ) );
		assertEquals( "fonts/fonts_eu.bin.00", read( dir, "fonts/fonts_eu.bin" ) );
		assertArrayEquals( listed, Files.readAllBytes( new File( dir, "ui_medium/MenuWait.blk" ).toPath() ) );
	}
}
