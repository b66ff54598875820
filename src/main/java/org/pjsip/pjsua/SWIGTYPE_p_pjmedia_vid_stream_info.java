/*
 * Holds a native address as an opaque handle that only getCPtr can read back.
 */
package org.pjsip.pjsua;

public class SWIGTYPE_p_pjmedia_vid_stream_info {
  private long swigCPtr;

  protected SWIGTYPE_p_pjmedia_vid_stream_info(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_pjmedia_vid_stream_info() {
    swigCPtr = 0;
  }

  

  protected static long getCPtr(SWIGTYPE_p_pjmedia_vid_stream_info obj) {
    // A null wrapper yields 0, the same address the no-argument constructor stores.
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
