package com.braririo.android.microcoding;

public interface AppConstants {

    interface LevelConstants {
        /** The tutorial's six level majors, in their order in level_all.json. */
        enum LevelId {
            LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4, LEVEL_5, LEVEL_6;

            public int getIndex() {
                return ordinal();
            }
        }
    }
}
