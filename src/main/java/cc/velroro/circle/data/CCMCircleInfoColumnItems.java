/*
 * Holds the column names of the circle message table, used by the provider's schema and projection
 * map and by the DB manager; _ID comes from BaseColumns.
 */
package cc.velroro.circle.data;

import android.provider.BaseColumns;

public final class CCMCircleInfoColumnItems implements BaseColumns {
      private CCMCircleInfoColumnItems() {
      }

      // columns
      public static final String MSGID = "MSGID";
      public static final String USERID = "USERID";
      public static final String NAME = "NAME";
      public static final String MSG = "MSG";
      public static final String IMGURL = "IMGURL";
      public static final String SMALLIMGURL ="SMALLIMGURL";
      public static final String PUBLISHTIME = "PUBLISHTIME";
      public static final String ICON = "ICON";
}
