// Stand-in for Samsung's clipboard clip base type (android.sec.clipboard.data.ClipboardData),
// present only on Samsung devices.
package android.sec.clipboard.data;

public class ClipboardData {
}
