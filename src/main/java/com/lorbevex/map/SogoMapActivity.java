/*
 * Plain Activity subclass with no members of its own.
 */
package com.lorbevex.map;

import android.app.Activity;

public class SogoMapActivity extends Activity{
}
