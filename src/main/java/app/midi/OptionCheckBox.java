/*
 * A checkbox carrying a string value, used as an item in a JComboBox: toString shows "none" for
 * the empty value. Equality and hashing follow the value alone. selectByValue picks the item with
 * a matching value, or falls back to the empty-value item.
 */
package app.midi;

import java.awt.Insets;

import javax.swing.ComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

public final class OptionCheckBox extends JCheckBox {
  private final String value;
  
  public OptionCheckBox() {
    super("none");
    value = "";
    setMargin(new Insets(0, 0, 0, 0));
  }
  
  public OptionCheckBox(String value) {
    super(value);
    // A null value is rejected because equals, toString and selectByValue dereference it.
    if (value == null) throw new IllegalArgumentException();
    this.value = value;
    setMargin(new Insets(0, 0, 0, 0));
  }
  
  public final String getValue() {
    return value;
  }
  
  public static void selectByValue(JComboBox comboBox, String value) {
    // Must run on the event dispatch thread; otherwise it throws.
    if (!SwingUtilities.isEventDispatchThread()) throw new IllegalArgumentException("No event dispatch thread");
    
    ComboBoxModel model = comboBox.getModel();
    
    for (int i = 0; i < model.getSize(); i++) {
      // Every model element is cast, so a non-OptionCheckBox element throws ClassCastException.
      if (((OptionCheckBox)model.getElementAt(i)).value.equals(value)) {
        comboBox.setSelectedIndex(i);
        return;
      }
    }
    
    // value not found, select item with empty value
    for (int i = 0; i < model.getSize(); i++) {
      // If no item has an empty value either, the current selection is left unchanged.
      if ("".equals(((OptionCheckBox)model.getElementAt(i)).value)) {
        comboBox.setSelectedIndex(i);
        return;
      }
    }
  }
  
  public final String toString() {
    if ("".equals(value)) return "none"; else return value; 
  }
  
  public final boolean equals(Object other) {
    if (other instanceof OptionCheckBox) {
      return this.value.equals(((OptionCheckBox)other).value);
    } else {
      return false;
    }
  }
  
  public final int hashCode() {
    // value is never null here, so this is 581 plus the value's hash.
    return 581 + (value != null ? value.hashCode() : 0);
  }
}
