package fb.tools.swing.tags;

import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/** The tags of a system, one a row: the tag's name, then a column for each parameter name. */
public class TagListModel extends AbstractTableModel {
    private static final long serialVersionUID = 1L;
    List<Tag> tags = new ArrayList<Tag>();
    List<String> parameterNames = new ArrayList<String>();

    @Override
    public int getRowCount() {
        return tags.size();
    }

    @Override
    public int getColumnCount() {
        return parameterNames.size() + 1;
    }

    @Override
    public String getColumnName(int column) {
        return column == 0 ? "Tag" : parameterNames.get(column - 1);
    }

    @Override
    public Object getValueAt(int row, int column) {
        Tag tag = tags.get(row);
        return column == 0 ? tag.name : tag.parameters.getOrDefault(parameterNames.get(column - 1), "");
    }

    /** @return the tag of that name, or null */
    public Tag tagNamed(String name) {
        for (Tag tag : tags) {
            if (tag.name.equals(name)) return tag;
        }
        return null;
    }

    /** @return the tag of the row, or null for -1 (no row) */
    public Tag tagAt(int row) {
        return row < 0 ? null : tags.get(row);
    }

    /** Makes each column as wide as its widest text. */
    public void updateColumnWidths(JTable table) {
        FontMetrics fm = table.getFontMetrics(table.getFont());
        for (int c = 0; c < getColumnCount(); c++) {
            int width = fm.stringWidth(getColumnName(c));
            for (int r = 0; r < getRowCount(); r++) {
                width = Math.max(width, fm.stringWidth(getValueAt(r, c).toString()));
            }
            table.getColumnModel().getColumn(c).setPreferredWidth(width + 8);
        }
    }
}
