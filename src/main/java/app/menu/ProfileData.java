/*
 * Holds only constant tables: a grid position indexes straight into the matching array, so
 * inserting or reordering a code shifts every later pick in that grid.
 */
package app.menu;

/**
 * The codes behind the profile's pick grids, in grid order: four pages of 49 flags (ISO country
 * codes, the file names under flags/) and the 31 male and 31 female avatars (avatars/malN.png,
 * avatars/femN.png).
 */
public final class ProfileData {

    /**
     * First flag page. The four pages run alphabetically, each continuing where the previous
     * ended, so index 0 here is "ad" and index 48 is "dz".
     */
    public static final String[] flagCodes1 = {
        "ad", "ae", "af", "ag", "al", "am", "ao", "ar", "at", "au", "az", "ba", "bb", "bd", "be",
        "bf", "bg", "bh", "bi", "bj", "bn", "bo", "br", "bs", "bt", "bw", "by", "bz", "ca", "cd",
        "cf", "cg", "ch", "ci", "cl", "cm", "cn", "co", "cr", "cu", "cv", "cy", "cz", "de", "dj",
        "dk", "dm", "do", "dz"
    };

    /**
     * Second page picks up at "ec"; like the others it holds 15+15+15+4 = 49 codes.
     */
    public static final String[] flagCodes2 = {
        "ec", "ee", "eg", "er", "es", "et", "fi", "fj", "fm", "fr", "ga", "gb", "gd", "ge", "gh",
        "gm", "gn", "gq", "gr", "gt", "gw", "gy", "hn", "hr", "ht", "hu", "id", "ie", "il", "in",
        "iq", "ir", "is", "it", "jm", "jo", "jp", "ke", "kg", "kh", "ki", "km", "kn", "kp", "kr",
        "kw", "kz", "la", "lb"
    };

    /**
     * Third page, from "lc" to "ro".
     */
    public static final String[] flagCodes3 = {
        "lc", "li", "lk", "lr", "ls", "lt", "lu", "lv", "ly", "ma", "mc", "md", "me", "mg", "mh",
        "mk", "ml", "mm", "mn", "mr", "mt", "mu", "mv", "mw", "mx", "my", "mz", "na", "ne", "ng",
        "ni", "nl", "no", "np", "nr", "nz", "om", "pa", "pe", "pg", "ph", "pk", "pl", "ps", "pt",
        "pw", "py", "qa", "ro"
    };

    /**
     * Last page, from "rs" to "zw"; index 48 is "zw".
     */
    public static final String[] flagCodes4 = {
        "rs", "ru", "rw", "sa", "sb", "sc", "sd", "se", "sg", "si", "sk", "sl", "sm", "sn", "so",
        "sr", "ss", "st", "sv", "sy", "sz", "td", "tg", "th", "tj", "tl", "tm", "tn", "to", "tr",
        "tt", "tv", "tw", "tz", "ua", "ug", "us", "uy", "uz", "va", "vc", "ve", "vn", "vu", "ws",
        "ye", "za", "zm", "zw"
    };

    /**
     * Male avatars: index i holds "mal" + (i + 1), so cell 0 is "mal1" and cell 30 is "mal31".
     */
    public static final String[] avatarCodes0 = {
        "mal1", "mal2", "mal3", "mal4", "mal5", "mal6", "mal7", "mal8", "mal9", "mal10", "mal11",
        "mal12", "mal13", "mal14", "mal15", "mal16", "mal17", "mal18", "mal19", "mal20", "mal21",
        "mal22", "mal23", "mal24", "mal25", "mal26", "mal27", "mal28", "mal29", "mal30", "mal31"
    };

    /**
     * Female avatars, numbered the same way: index i holds "fem" + (i + 1).
     */
    public static final String[] avatarCodes1 = {
        "fem1", "fem2", "fem3", "fem4", "fem5", "fem6", "fem7", "fem8", "fem9", "fem10", "fem11",
        "fem12", "fem13", "fem14", "fem15", "fem16", "fem17", "fem18", "fem19", "fem20", "fem21",
        "fem22", "fem23", "fem24", "fem25", "fem26", "fem27", "fem28", "fem29", "fem30", "fem31"
    };

    /**
     * Private and not called here, so no instance exists; the arrays are reached through the
     * class.
     */
    private ProfileData() { }
}
