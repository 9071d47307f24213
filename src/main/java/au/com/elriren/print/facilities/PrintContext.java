/*
 * Declares no members; instances are passed to PrintService.print as the call context.
 */
package au.com.elriren.print.facilities;

public class PrintContext {
}
