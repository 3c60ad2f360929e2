/*
 * Plain data holder for a list of regions, lists of ids and codes, a version, name and timestamp.
 */
package unnamed;

import android.graphics.Region;

import java.util.ArrayList;
import java.util.List;

public class CropRecord {
	List <Region> regions;
	List <Long> ids = new ArrayList <Long> ();
	List <Integer> codes = new ArrayList <Integer> ();
	int version;
	String name;
	long timestamp;
}
