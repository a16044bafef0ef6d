/*
 * Lists the supported board identifiers and answers whether a board string equals one of them.
 * Each constant carries its lowercase board name, and the companion's matchesBoardName walks the
 * entries in declaration order, comparing names exactly.
 */
package devicecheck;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum BoardType {
    APOLLO("apollo"),
    SATURN("saturn"),
    X1("x1");
    
    private static final EnumEntries<BoardType> entries;
    public static final Companion Companion;
    private final String boardName;
    
    private BoardType(final String boardName) {
        this.boardName = boardName;
    }
    
    public static EnumEntries<BoardType> getEntries() {
        return BoardType.entries;
    }
    
    public final String getBoardName() {
        return this.boardName;
    }
    
    static {
        // The enum constants already exist when this block runs, so entries can be built from
        // values() before the companion that reads it is created.
        entries = EnumEntriesKt.enumEntries(values());
        Companion = new Companion(null);
    }
    
    public static final class Companion
    {
        public Companion(final DefaultConstructorMarker marker) {
            this();
        }
        
        private Companion() {
        }
        
        /**
         * A null argument is rejected with an exception. A match must be exact and case-sensitive,
         * so "apollo" returns true but "Apollo" or " apollo" returns false.
         */
        public final boolean matchesBoardName(final String value) {
            Intrinsics.checkNotNullParameter(value, "value");
            final EnumEntries<BoardType> boardTypes = BoardType.getEntries();
            if (boardTypes != null && boardTypes.isEmpty()) {
                return false;
            }
            for (final BoardType boardType : boardTypes) {
                if (Intrinsics.areEqual(boardType.getBoardName(), value)) {
                    return true;
                }
            }
            return false;
        }
    }
}
