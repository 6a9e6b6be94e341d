/*
 * Reads a language resource into the static 68-slot strings array, which other code reads by
 * index.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Contains the game's string resources.
 */
public class StringTable {
  public static String[] strings = new String[68];

  /**
   * Loads all strings from the specified file. 
   */
  public static void loadStrings(String language) throws IOException {  
    InputStream is = strings.getClass().getResourceAsStream(language);
    
    if (is == null) {
      throw new IOException (language + ": File not found");
    }
    
    DataInputStream dis = new DataInputStream(is);
    String allStrings;
    String pattern;

    try {
      allStrings = dis.readUTF(); 
      pattern = dis.readUTF();
    } finally {
      dis.close();
    }
    
    // The pattern holds one character per entry, so its length must equal the array size.
    int total = pattern.length();
    if (total != 68) {
      throw new IOException (new StringBuffer().append ("Wrong string count: ").append (total).toString());
    }
    
    int begin = 0;
    
    for (int i = 0; i < total; i++) {
      // Each character gives the length of the next slice; lengths 3 then 5 take characters 0 to
      // 3, then 3 to 8.
      int newLength = pattern.charAt(i) & 0xFFFF;
      strings[i] = allStrings.substring(begin, begin + newLength);
      begin += newLength;
    }
  }
}
