/*
 * Holds the fixed, process-wide catalogue of avatars in one static list, filled once by the static
 * initializer, along with the avatar currently selected. Each Avatar is immutable, so unlocking
 * builds a new Avatar with unlocked set to true and puts it in the list slot given by its id; that
 * works only because each id equals its index in the list. Callers read entries by index through
 * getAvatar or straight from avatars, and all of them share the same mutable list, so a
 * replacement made by unlockAvatar is visible to every reader.
 */
package com.velnotra.ludomasterking;

import java.util.ArrayList;
import java.util.List;

public class AvatarRegistry {
    /**
     * Ordered so that position equals Avatar.id: 132 entries at positions 0 to 131. The list is
     * public and mutable, so adding, removing or reordering entries anywhere other than the end
     * breaks the id-to-index rule that getAvatar and unlockAvatar rely on.
     */
    public static final List<Avatar> avatars = new ArrayList<>();

    /**
     * Value object for one avatar: an id that doubles as its list position, a drawable resource, a
     * price and an unlocked flag. Every field is final, so any change of state means building a
     * new instance.
     */
    public static class Avatar {
        public final int id;
        /**
         * Android drawable resource id from the generated R class, used as the avatar's picture.
         */
        public final int imageResId;
        /**
         * Price as stored; nothing in this class checks it or deducts it from anything.
         */
        public final int price;
        /**
         * Fixed at construction; only entry 0 starts true, and the others become true only through
         * unlockAvatar.
         */
        public final boolean unlocked;

        public Avatar(int id, int imageResId, int price, boolean unlocked) {
            this.id = id;
            this.imageResId = imageResId;
            this.price = price;
            this.unlocked = unlocked;
        }
    }

    /**
     * Shared current choice, set to entry 0 at class load and public so other code can change it.
     * It holds an object reference, not an id, so after unlockAvatar replaces a list slot this
     * field still points at whatever instance it was given.
     */
    public static Avatar selectedAvatar;

    static {
        // Entry 0 is the free default: price 0 and already unlocked, so it can be used without any
        // unlock step.
        avatars.add(new Avatar(0, R.drawable.ic_person_black_24dp, 0, true));
        // Ids 1 to 110 each cost 5000 and start locked; each id matches the position it is added
        // at, 110 entries in this tier.
        avatars.add(new Avatar(1, R.drawable.ic_avatar_1,5000,false));
        avatars.add(new Avatar(2, R.drawable.ic_avatar_2,5000,false));
        avatars.add(new Avatar(3, R.drawable.ic_avatar_3,5000,false));
        avatars.add(new Avatar(4, R.drawable.ic_avatar_4,5000,false));
        avatars.add(new Avatar(5, R.drawable.ic_avatar_5,5000,false));
        avatars.add(new Avatar(6, R.drawable.ic_avatar_6,5000,false));
        avatars.add(new Avatar(7, R.drawable.ic_avatar_7,5000,false));
        avatars.add(new Avatar(8, R.drawable.ic_avatar_8,5000,false));
        avatars.add(new Avatar(9, R.drawable.ic_avatar_9,5000,false));
        avatars.add(new Avatar(10, R.drawable.ic_avatar_10,5000,false));
        avatars.add(new Avatar(11, R.drawable.ic_avatar_11,5000,false));
        avatars.add(new Avatar(12, R.drawable.ic_avatar_12,5000,false));
        avatars.add(new Avatar(13, R.drawable.ic_avatar_13,5000,false));
        avatars.add(new Avatar(14, R.drawable.ic_avatar_14,5000,false));
        avatars.add(new Avatar(15, R.drawable.ic_avatar_15,5000,false));
        avatars.add(new Avatar(16, R.drawable.ic_avatar_16,5000,false));
        avatars.add(new Avatar(17, R.drawable.ic_avatar_17,5000,false));
        avatars.add(new Avatar(18, R.drawable.ic_avatar_18,5000,false));
        avatars.add(new Avatar(19, R.drawable.ic_avatar_19,5000,false));
        avatars.add(new Avatar(20, R.drawable.ic_avatar_20,5000,false));
        avatars.add(new Avatar(21, R.drawable.ic_avatar_21,5000,false));
        avatars.add(new Avatar(22, R.drawable.ic_avatar_22,5000,false));
        avatars.add(new Avatar(23, R.drawable.ic_avatar_23,5000,false));
        avatars.add(new Avatar(24, R.drawable.ic_avatar_24,5000,false));
        avatars.add(new Avatar(25, R.drawable.ic_avatar_25,5000,false));
        avatars.add(new Avatar(26, R.drawable.ic_avatar_26,5000,false));
        avatars.add(new Avatar(27, R.drawable.ic_avatar_27,5000,false));
        avatars.add(new Avatar(28, R.drawable.ic_avatar_28,5000,false));
        avatars.add(new Avatar(29, R.drawable.ic_avatar_29,5000,false));
        avatars.add(new Avatar(30, R.drawable.ic_avatar_30,5000,false));
        avatars.add(new Avatar(31, R.drawable.ic_avatar_31,5000,false));
        avatars.add(new Avatar(32, R.drawable.ic_avatar_32,5000,false));
        avatars.add(new Avatar(33, R.drawable.ic_avatar_33,5000,false));
        avatars.add(new Avatar(34, R.drawable.ic_avatar_34,5000,false));
        avatars.add(new Avatar(35, R.drawable.ic_avatar_35,5000,false));
        avatars.add(new Avatar(36, R.drawable.ic_avatar_36,5000,false));
        avatars.add(new Avatar(37, R.drawable.ic_avatar_37,5000,false));
        avatars.add(new Avatar(38, R.drawable.ic_avatar_38,5000,false));
        avatars.add(new Avatar(39, R.drawable.ic_avatar_39,5000,false));
        avatars.add(new Avatar(40, R.drawable.ic_avatar_40,5000,false));
        avatars.add(new Avatar(41, R.drawable.ic_avatar_41,5000,false));
        avatars.add(new Avatar(42, R.drawable.ic_avatar_42,5000,false));
        avatars.add(new Avatar(43, R.drawable.ic_avatar_43,5000,false));
        avatars.add(new Avatar(44, R.drawable.ic_avatar_44,5000,false));
        avatars.add(new Avatar(45, R.drawable.ic_avatar_45,5000,false));
        avatars.add(new Avatar(46, R.drawable.ic_avatar_46,5000,false));
        avatars.add(new Avatar(47, R.drawable.ic_avatar_47,5000,false));
        avatars.add(new Avatar(48, R.drawable.ic_avatar_48,5000,false));
        avatars.add(new Avatar(49, R.drawable.ic_avatar_49,5000,false));
        avatars.add(new Avatar(50, R.drawable.ic_avatar_50,5000,false));
        avatars.add(new Avatar(51, R.drawable.ic_avatar_51,5000,false));
        avatars.add(new Avatar(52, R.drawable.ic_avatar_52,5000,false));
        avatars.add(new Avatar(53, R.drawable.ic_avatar_53,5000,false));
        avatars.add(new Avatar(54, R.drawable.ic_avatar_54,5000,false));
        avatars.add(new Avatar(55, R.drawable.ic_avatar_55,5000,false));
        avatars.add(new Avatar(56, R.drawable.ic_avatar_56,5000,false));
        avatars.add(new Avatar(57, R.drawable.ic_avatar_57,5000,false));
        avatars.add(new Avatar(58, R.drawable.ic_avatar_58,5000,false));
        avatars.add(new Avatar(59, R.drawable.ic_avatar_59,5000,false));
        avatars.add(new Avatar(60, R.drawable.ic_avatar_60,5000,false));
        avatars.add(new Avatar(61, R.drawable.ic_avatar_61,5000,false));
        avatars.add(new Avatar(62, R.drawable.ic_avatar_62,5000,false));
        avatars.add(new Avatar(63, R.drawable.ic_avatar_63,5000,false));
        avatars.add(new Avatar(64, R.drawable.ic_avatar_64,5000,false));
        avatars.add(new Avatar(65, R.drawable.ic_avatar_65,5000,false));
        avatars.add(new Avatar(66, R.drawable.ic_avatar_66,5000,false));
        avatars.add(new Avatar(67, R.drawable.ic_avatar_67,5000,false));
        avatars.add(new Avatar(68, R.drawable.ic_avatar_68,5000,false));
        avatars.add(new Avatar(69, R.drawable.ic_avatar_69,5000,false));
        avatars.add(new Avatar(70, R.drawable.ic_avatar_70,5000,false));
        avatars.add(new Avatar(71, R.drawable.ic_avatar_71,5000,false));
        avatars.add(new Avatar(72, R.drawable.ic_avatar_72,5000,false));
        avatars.add(new Avatar(73, R.drawable.ic_avatar_73,5000,false));
        avatars.add(new Avatar(74, R.drawable.ic_avatar_74,5000,false));
        avatars.add(new Avatar(75, R.drawable.ic_avatar_75,5000,false));
        avatars.add(new Avatar(76, R.drawable.ic_avatar_76,5000,false));
        avatars.add(new Avatar(77, R.drawable.ic_avatar_77,5000,false));
        avatars.add(new Avatar(78, R.drawable.ic_avatar_78,5000,false));
        avatars.add(new Avatar(79, R.drawable.ic_avatar_79,5000,false));
        avatars.add(new Avatar(80, R.drawable.ic_avatar_80,5000,false));
        avatars.add(new Avatar(81, R.drawable.ic_avatar_81,5000,false));
        avatars.add(new Avatar(82, R.drawable.ic_avatar_82,5000,false));
        avatars.add(new Avatar(83, R.drawable.ic_avatar_83,5000,false));
        avatars.add(new Avatar(84, R.drawable.ic_avatar_84,5000,false));
        avatars.add(new Avatar(85, R.drawable.ic_avatar_85,5000,false));
        avatars.add(new Avatar(86, R.drawable.ic_avatar_86,5000,false));
        avatars.add(new Avatar(87, R.drawable.ic_avatar_87,5000,false));
        avatars.add(new Avatar(88, R.drawable.ic_avatar_88,5000,false));
        avatars.add(new Avatar(89, R.drawable.ic_avatar_89,5000,false));
        avatars.add(new Avatar(90, R.drawable.ic_avatar_90,5000,false));
        avatars.add(new Avatar(91, R.drawable.ic_avatar_91,5000,false));
        avatars.add(new Avatar(92, R.drawable.ic_avatar_92,5000,false));
        avatars.add(new Avatar(93, R.drawable.ic_avatar_93,5000,false));
        avatars.add(new Avatar(94, R.drawable.ic_avatar_94,5000,false));
        avatars.add(new Avatar(95, R.drawable.ic_avatar_95,5000,false));
        avatars.add(new Avatar(96, R.drawable.ic_avatar_96,5000,false));
        avatars.add(new Avatar(97, R.drawable.ic_avatar_97,5000,false));

        avatars.add(new Avatar(98, R.drawable.ic_avatar_98,5000,false));
        avatars.add(new Avatar(99, R.drawable.ic_avatar_99,5000,false));
        avatars.add(new Avatar(100, R.drawable.ic_avatar_100,5000,false));
        avatars.add(new Avatar(101, R.drawable.ic_avatar_101,5000,false));
        avatars.add(new Avatar(102, R.drawable.ic_avatar_102,5000,false));
        avatars.add(new Avatar(103, R.drawable.ic_avatar_103,5000,false));
        avatars.add(new Avatar(104, R.drawable.ic_avatar_104,5000,false));
        avatars.add(new Avatar(105, R.drawable.ic_avatar_105,5000,false));
        avatars.add(new Avatar(106, R.drawable.ic_avatar_106,5000,false));
        avatars.add(new Avatar(107, R.drawable.ic_avatar_107,5000,false));
        avatars.add(new Avatar(108, R.drawable.ic_avatar_108,5000,false));
        avatars.add(new Avatar(109, R.drawable.ic_avatar_109,5000,false));
        avatars.add(new Avatar(110, R.drawable.ic_avatar_110,5000,false));

        // Ids 111 to 131 form a dearer tier of 21 entries at 50000 each, also locked. A new avatar
        // has to be appended with the next id, 132, so that id and index stay equal.
        avatars.add(new Avatar(111, R.drawable.ic_avatar_111,50000,false));
        avatars.add(new Avatar(112, R.drawable.ic_avatar_112,50000,false));
        avatars.add(new Avatar(113, R.drawable.ic_avatar_113,50000,false));
        avatars.add(new Avatar(114, R.drawable.ic_avatar_114,50000,false));
        avatars.add(new Avatar(115, R.drawable.ic_avatar_115,50000,false));
        avatars.add(new Avatar(116, R.drawable.ic_avatar_116,50000,false));
        avatars.add(new Avatar(117, R.drawable.ic_avatar_117,50000,false));
        avatars.add(new Avatar(118, R.drawable.ic_avatar_118,50000,false));
        avatars.add(new Avatar(119, R.drawable.ic_avatar_119,50000,false));
        avatars.add(new Avatar(120, R.drawable.ic_avatar_120,50000,false));
        avatars.add(new Avatar(121, R.drawable.ic_avatar_121,50000,false));
        avatars.add(new Avatar(122, R.drawable.ic_avatar_122,50000,false));
        avatars.add(new Avatar(123, R.drawable.ic_avatar_123,50000,false));
        avatars.add(new Avatar(124, R.drawable.ic_avatar_124,50000,false));
        avatars.add(new Avatar(125, R.drawable.ic_avatar_125,50000,false));
        avatars.add(new Avatar(126, R.drawable.ic_avatar_126,50000,false));
        avatars.add(new Avatar(127, R.drawable.ic_avatar_127,50000,false));
        avatars.add(new Avatar(128, R.drawable.ic_avatar_128,50000,false));
        avatars.add(new Avatar(129, R.drawable.ic_avatar_129,50000,false));
        avatars.add(new Avatar(130, R.drawable.ic_avatar_130,50000,false));
        avatars.add(new Avatar(131, R.drawable.ic_avatar_131,50000,false));
        // Runs after the list is filled, so get(0) returns the free default and selectedAvatar is
        // set as soon as the class is loaded.
        selectedAvatar = avatars.get(0);

    }

    /**
     * Looks up by list position, which equals the id here; an index outside 0 to 131 makes
     * ArrayList.get throw IndexOutOfBoundsException.
     */
    public static Avatar getAvatar(int index) {
        return avatars.get(index);
    }

    /**
     * Replaces the slot at av.id with a copy whose unlocked flag is true, keeping the id, image
     * and price. For example, unlocking the entry with id 5 writes new Avatar(5, its image, 5000,
     * true) into position 5, with no search needed because position and id agree. Calling it on an
     * avatar that is already unlocked just writes an equal copy. The change lives only in this
     * static list; nothing in this class stores it anywhere else.
     */
    public static void unlockAvatar(Avatar av) {
        avatars.set(av.id, new Avatar(av.id, av.imageResId, av.price, true));
    }

}
