/*
 * Joins a message with circle and sender fields into one '#'-separated string, splits such strings
 * back into six fields, and maps playback and send states.
 */
package cc.velroro.circle.xmpp;

import android.text.TextUtils;

public final class CircleMessageCodec {
   /**
    * Needs seven or more '#' parts: part 0 is dropped, part 1 is kept whole, and parts 2 to 6 each
    * lose a fixed-length key prefix that is not checked.
    * "x#hi#circleID=7#circleName=A#circleIcon=i#senderName=B#senderIcon=s" yields {hi, 7, A, i, B,
    * s}; empty input, fewer parts or a part shorter than its prefix yields null.
    */
   public static String[] parse(String circleInfo) {
      String[] result = null;

      try {
         if(!TextUtils.isEmpty(circleInfo)) {
            String[] infos = circleInfo.split("#");
            if(infos != null && infos.length >= 7) {
               result = new String[]{infos[1], infos[2].substring("circleID=".length()), infos[3].substring("circleName=".length()), infos[4].substring("circleIcon=".length()), infos[5].substring("senderName=".length()), infos[6].substring("senderIcon=".length())};
            }
         }
      } catch (Exception e) {
         result = null;
         e.printStackTrace();
      }

      return result;
   }

   public static String build(String message,String clusterID,String clusterName,String clusterIcon,String senderName,String senderIcon) {
      return message + "circleID=" + clusterID + "#" + "circleName=" + clusterName + "#" + "circleIcon=" + clusterIcon + "#" + "senderName=" + senderName + "#" + "senderIcon=" + senderIcon;
   }

   public enum PlaybackState {
      NONE,
      PLAY,
      PAUSE;

      private PlaybackState() {
      }
   }

   public enum SendState {
      NONE(0),
      SENDED(1),
      FAILED(2),
      SENDING(3);

      private final int code;

      private SendState(int code) {
         this.code = code;
      }

      public static final SendState fromCode(int code) {
         // Codes other than 1, 2 or 3 map to NONE.
         return code == SENDED.code?SENDED:(code == FAILED.code?FAILED:(code == SENDING.code?SENDING:NONE));
      }

      public final int getCode() {
         return this.code;
      }
   }
}
