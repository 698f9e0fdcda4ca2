/*
 * Starts the app on Robolectric against the loopback backend, prints every visible text of the
 * first screen and saves the window as a PNG; native graphics mode and a fixed dp qualifier give
 * real pixels at a constant size.
 */
package com.lorbevex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The README's start command: the app on Robolectric, its screen printed and saved as target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppHost {

	@BeforeClass
	public static void server() {
		AppRun.server();
	}

	@Test
	public void run() throws Exception {
		TabChange tabs = AppRun.start();
		// A condition that holds at once only idles the main looper, so layout and other posted UI
		// work run before the texts are read.
		AppRun.waitFor(() -> true);
		View screen = tabs.getWindow().getDecorView();
		for (String text : AppRun.texts(screen)) {
			System.out.println(text);
		}
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/screen.png");
	}
}
