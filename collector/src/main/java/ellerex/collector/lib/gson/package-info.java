/**
 * Error Prone flags callers that ignore these package methods' results.
 */
@CheckReturnValue
package ellerex.collector.lib.gson;

import com.google.errorprone.annotations.CheckReturnValue;
