package base.util;

import java.util.UUID;

public class Ids {

    // A new random id for this session
    public static String generate() {
        return UUID.randomUUID().toString();
    }
}
