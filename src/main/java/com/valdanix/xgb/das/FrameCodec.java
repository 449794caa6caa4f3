/*
 * Declares an abstract class with no fields or methods of its own.
 */
package com.valdanix.xgb.das;

public abstract class FrameCodec {                            
                                                             
}
