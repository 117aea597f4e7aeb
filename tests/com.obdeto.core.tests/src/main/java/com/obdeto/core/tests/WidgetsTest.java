/*
 * Builds widgets through UI.run and reads their state back as one trace string per test, with
 * segments split by '|'. A two-column table is sorted and edited through a single column-data
 * provider. Then come a sorted text combo, a map-backed combo and a combo filled by a custom
 * sorter. A tri-state control, an error label and a tree tooltip follow. Next, two equal
 * corner-overlay descriptors must give one shared registry image, with the overlay only in the
 * bottom-right. Last, ThreadHelper must wrap an exception thrown by its task.
 */
package com.obdeto.core.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obdeto.core.ui.CoreUIPlugin;
import com.obdeto.core.ui.combo.AComboHelper;
import com.obdeto.core.ui.combo.ComboSorter;
import com.obdeto.core.ui.combo.MapComboHelper;
import com.obdeto.core.ui.components.ErrorIconLabel;
import com.obdeto.core.ui.components.TriStateControl;
import com.obdeto.core.ui.images.CornerOverlayImageDescriptor;
import com.obdeto.core.ui.table.ColumnDataCellModifier;
import com.obdeto.core.ui.table.ColumnDataLabelProvider;
import com.obdeto.core.ui.table.ColumnDataSorter;
import com.obdeto.core.ui.table.IColumnDataProvider;
import com.obdeto.core.ui.thread.ThreadHelper;
import com.obdeto.core.ui.tree.TSTreeViewer;
import com.obdeto.core.ui.viewer.IToolTipProvider;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.jface.viewers.TreeNodeContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.junit.Test;

/** J10: table, combo and tree helpers, small widgets, overlay images and ThreadHelper. */
public class WidgetsTest
{
    /**
     * Joins both cell texts of each row in table order and adds a space after each row. A null
     * cell prints as nothing, so the row {a, null} reads "a ".
     */
    private static String rows(TableViewer viewer)
    {
        StringBuilder out = new StringBuilder();
        for (TableItem item : viewer.getTable().getItems())
            out.append(item.getText(0)).append(item.getText(1)).append(' ');
        return out.toString();
    }

    @Test
    public void tableAndComboHelpers() throws Exception
    {
        String seen = UI.run(() -> {
            Shell shell = new Shell(UI.display());
            shell.setLayout(new FillLayout());
            // Each row is a String[] indexed by column, and only column 1 is editable. The label
            // provider, sorter and cell modifier all read this one provider.
            IColumnDataProvider provider = new IColumnDataProvider()
            {
                public Object getData(Object element, int column)
                {
                    return ((String[]) element)[column];
                }

                public void setData(Object element, int column, Object value)
                {
                    ((String[]) element)[column] = (String) value;
                }

                public boolean canModify(Object element, int column)
                {
                    return column == 1;
                }
            };
            TableViewer viewer = new TableViewer(shell);
            new TableColumn(viewer.getTable(), SWT.NONE);
            new TableColumn(viewer.getTable(), SWT.NONE);
            viewer.setContentProvider(ArrayContentProvider.getInstance());
            new ColumnDataLabelProvider(provider).addProviderToViewer(viewer);
            new ColumnDataSorter(provider).addSortToViewer(viewer);
            ColumnDataCellModifier modifier = new ColumnDataCellModifier(provider);
            modifier.addModifierToViewer(viewer);
            String[][] data = { { "b", "2" }, { "a", null }, { "c", "1" } };
            viewer.setInput(data);
            // The first snapshot is already ordered a, b, c although the input is b, a, c. So the
            // sorter orders by the first column before any click.
            StringBuilder out = new StringBuilder(rows(viewer)).append('|');
            // Clicking the header of the already sorted column reverses the order to c, b, a.
            UI.click(viewer.getTable().getColumn(0));
            out.append(rows(viewer)).append('|');
            // After the reversal item 0 is the c row, so the edit lands in data[2]. The result
            // "9false" matches column 1 being the only editable column.
            modifier.modify(viewer.getTable().getItem(0), "b", "9");
            out.append(data[2][1]).append(modifier.canModify(data[0], "a")).append('|');

            CCombo combo = new CCombo(shell, SWT.NONE);
            combo.setItems(new String[] { "b", "c", "a" });
            // The items b, c, a come out as abc.
            AComboHelper.sortItems(combo);
            out.append(String.join("", combo.getItems())).append('|');
            MapComboHelper<Integer, String> map = new MapComboHelper<Integer, String>(shell, SWT.NONE);
            Map<Integer, String> boards = new LinkedHashMap<Integer, String>();
            boards.put(7, "seven");
            boards.put(3, "three");
            // The LinkedHashMap keeps the order 7 then 3. keys[0] being 7 shows that the combo
            // keeps map order and does not sort the keys.
            map.setMap(boards);
            map.setSelectedKey(3);
            Integer[] keys = map.getKeys();
            out.append(map.getCombo().getText()).append(map.getSelectedKey()).append(keys[0]).append('|');

            ComboSorter sorter = new ComboSorter()
            {
                protected Comparator getComparator()
                {
                    return (a, b) -> ((Integer) a).compareTo((Integer) b);
                }

                protected boolean setDataOnCombo()
                {
                    return true;
                }
            };
            CCombo numbers = new CCombo(shell, SWT.NONE);
            // Inserting 5, 1, 3, 5 gives the items 1,3,5, so the repeated 5 is not added twice.
            // The combo text ends as "3", the third argument passed on each insert.
            for (int n : new int[] { 5, 1, 3, 5 })
                sorter.insertItem(numbers, n, "3");
            out.append(String.join(",", numbers.getItems())).append(numbers.getText());
            shell.dispose();
            return out.toString();
        });
        assertEquals("a b2 c1 |c1 b2 a |9false|abc|three37|1,3,53", seen);
    }

    @Test
    public void smallWidgetsAndImages() throws Exception
    {
        String seen = UI.run(() -> {
            Shell shell = new Shell(UI.display());
            shell.setSize(300, 300);
            shell.setLayout(new FillLayout());
            TriStateControl tri = new TriStateControl(shell, TriStateControl.UNCHECKED, true);
            // The control that takes the clicks is the shell's first child, created by the
            // tri-state control.
            Control link = shell.getChildren()[0];
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < 3; i++)
            {
                // Each MouseUp steps the state once, and the value is recorded after every step.
                link.notifyListeners(SWT.MouseUp, new Event());
                out.append(tri.getState());
            }
            Event space = new Event();
            space.keyCode = SWT.SPACE;
            // The Space key steps the state through the keyboard path as well.
            link.notifyListeners(SWT.KeyDown, space);
            TriStateControl two = new TriStateControl(shell);
            // Setting the state directly needs no clicks.
            two.setState(TriStateControl.INDETERMINATE);
            out.append(tri.getState()).append(two.getState()).append('|');

            ErrorIconLabel label = new ErrorIconLabel(shell, SWT.NONE);
            label.setMessage("Disk almost full", IStatus.WARNING);
            out.append(label.getMessage()).append(label.getMessageType() == IStatus.WARNING);
            label.clearMessage();
            // Clearing leaves a null message with type OK, which gives "nulltrue" in the trace.
            out.append(label.getMessage()).append(label.getMessageType() == IStatus.OK).append('|');

            TSTreeViewer tree = new TSTreeViewer(shell);
            tree.setContentProvider(new TreeNodeContentProvider());
            // A local label provider that also supplies a tooltip for each tree node.
            class Tips extends LabelProvider implements IToolTipProvider
            {
                public String getToolTip(Object element)
                {
                    return "about " + ((TreeNode) element).getValue();
                }
            }
            tree.setLabelProvider(new Tips());
            tree.setInput(new TreeNode[] { new TreeNode("board"), new TreeNode("kit") });
            // The shell is opened and laid out first so that the item bounds read below are real.
            shell.open();
            shell.layout();
            Rectangle second = tree.getTree().getItem(1).getBounds();
            Event move = new Event();
            move.x = second.x + 1;
            move.y = second.y + 1;
            // A move one pixel inside the second row's bounds should show that row's tooltip,
            // "about kit".
            tree.getTree().notifyListeners(SWT.MouseMove, move);
            out.append(tree.getTree().getToolTipText());
            shell.dispose();
            return out.toString();
        });
        assertEquals("-110-11|Disk almost fulltruenulltrue|about kit", seen);

        // Overlays are drawn in the corners, and equal descriptors share one registry image
        Image[] images = UI.run(() -> {
            Image first = CoreUIPlugin.getDefault().getImageFromRegistry(overlay());
            return new Image[] { first, CoreUIPlugin.getDefault().getImageFromRegistry(overlay()) };
        });
        // Two distinct but equal descriptors give the same image instance, so the registry is
        // keyed by descriptor equality.
        assertSame(images[0], images[1]);
        // Image data is read through UI.run as well.
        ImageData data = UI.run(() -> images[0].getImageData());
        // The base is 16×16 red with a 7×7 blue overlay. Pixel (15,15) is blue, while (0,0) and
        // the top-right (15,0) stay red, so the overlay sits only in the bottom-right corner.
        assertEquals(0xff0000, rgb(data, 0, 0));
        assertEquals(0x0000ff, rgb(data, 15, 15));
        assertEquals(0xff0000, rgb(data, 15, 0));

        try
        {
            // The checked IOException thrown by the task comes back as the cause of an
            // InvocationTargetException.
            ThreadHelper.syncResult(() -> {
                throw new IOException("no link");
            });
            fail();
        }
        catch (InvocationTargetException ex)
        {
            assertTrue(ex.getCause() instanceof IOException);
        }
    }

    private static final ImageDescriptor RED = square(16, 0xff0000);

    /**
     * The overlay is smaller than the base so that the corners can be told apart by pixel color.
     */
    private static final ImageDescriptor BLUE = square(7, 0x0000ff);

    private static CornerOverlayImageDescriptor overlay()
    {
        CornerOverlayImageDescriptor descriptor = new CornerOverlayImageDescriptor(RED);
        descriptor.setBottomRight(BLUE);
        return descriptor;
    }

    private static ImageDescriptor square(int size, int rgb)
    {
        // A 24-bit direct palette with red, green and blue masks, so setPixel takes a 0xRRGGBB
        // value as it is.
        ImageData data = new ImageData(size, size, 24, new PaletteData(0xff0000, 0xff00, 0xff));
        for (int x = 0; x < size; x++)
            for (int y = 0; y < size; y++)
                data.setPixel(x, y, rgb);
        return ImageDescriptor.createFromImageData(data);
    }

    private static int rgb(ImageData data, int x, int y)
    {
        org.eclipse.swt.graphics.RGB rgb = data.palette.getRGB(data.getPixel(x, y));
        // The palette entry is packed back to 0xRRGGBB. Pure blue, for example, gives 0x0000ff.
        return rgb.red << 16 | rgb.green << 8 | rgb.blue;
    }
}
