/*
 * Builds a settings panel of eight check boxes, a font-family combo box and a size spinner, each
 * filled from a SaveData key, plus save and cancel buttons. getComponent creates fresh controls on
 * every call and starts a one-shot Swing timer that finds the dialog holding the panel four
 * parents up, then titles it and centers it on the main frame. actionPerformed writes every
 * control back to the same keys on save, and both buttons hide that dialog, so the timer must have
 * found the dialog before either button is pressed. Every visible label goes through setHtml.
 */
package net.fenvitia.twitter.view;

import com.orekyuu.javatter.main.Main;
import com.orekyuu.javatter.util.SaveData;
import com.orekyuu.javatter.view.IJavatterTab;

import java.awt.Color;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.Timer;

public class ConfigView implements IJavatterTab, ActionListener{

	private SaveData data;
	/**
	 * Each index is tied to one key: 0 doUseCustomFonts, 1 doExpandUrl, 2 doShowHtmlCodes, 3
	 * doShowSource, 4 doLinkHashtags, 5 doLinkAtUsers, 6 doUseDirectMessages, 7 doShowCreatedAt;
	 * getComponent and actionPerformed must use the same mapping.
	 */
	private JCheckBox[] checkBoxs = new JCheckBox[8];
	private JComboBox[] comboBoxs = new JComboBox[1];
	private JSpinner[] spinners = new JSpinner[1];
	private JLabel label;
	private JButton[] button = new JButton[2];
	private JPanel panel;
	private JDialog dialog;
	/**
	 * Set by the constructor, so it refers to the most recently constructed ConfigView; the timer
	 * callback reaches the panel and dialog through it.
	 */
	private static ConfigView instance;

	public ConfigView(SaveData data) {
		this.data = data;
		instance = this;
	}

	@Override
	public Component getComponent() {
		panel = new JPanel();
		// With no layout manager each child is placed only by its setBounds; panel.add returns the
		// added component, which lets setBounds be chained.
		panel.setLayout(null);
		panel.setBounds(0, 0, 384, 364);
		panel.setBackground(Color.WHITE);

		checkBoxs[0] = new JCheckBox(setHtml("カスタムフォントを使用する"));
		checkBoxs[0].setBackground(Color.WHITE);
		checkBoxs[0].setSelected(data.getBoolean("doUseCustomFonts"));
		panel.add(checkBoxs[0]).setBounds(5, 5, 500, 20);

		label = new JLabel(setHtml("フォント"));
		label.setBackground(Color.WHITE);
		panel.add(label).setBounds(25, 25, 50, 20);

		comboBoxs[0] = new JComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
		comboBoxs[0].setBackground(Color.WHITE);
		// On this non-editable combo box a saved name that is not among the installed families
		// leaves the current selection in place.
		comboBoxs[0].setSelectedItem(data.getString("doUsingFont"));
		panel.add(comboBoxs[0]).setBounds(80, 25, 200, 20);

		label = new JLabel(setHtml("サイズ"));
		label.setBackground(Color.WHITE);
		panel.add(label).setBounds(25, 45, 50, 20);

		spinners[0] = new JSpinner();
		spinners[0].setValue(data.getInt("doUsingFontSize"));
		panel.add(spinners[0]).setBounds(80, 45, 100, 20);

		checkBoxs[1] = new JCheckBox(setHtml("t.coリンクを展開する"));
		checkBoxs[1].setBackground(Color.WHITE);
		checkBoxs[1].setSelected(data.getBoolean("doExpandUrl"));
		panel.add(checkBoxs[1]).setBounds(5, 75, 500, 20);

		checkBoxs[2] = new JCheckBox(setHtml("HTMLコードを表示できるようにする"));
		checkBoxs[2].setBackground(Color.WHITE);
		checkBoxs[2].setSelected(data.getBoolean("doShowHtmlCodes"));
		panel.add(checkBoxs[2]).setBounds(5, 105, 500, 20);

		checkBoxs[3] = new JCheckBox(setHtml("viaを表示する"));
		checkBoxs[3].setBackground(Color.WHITE);
		checkBoxs[3].setSelected(data.getBoolean("doShowSource"));
		panel.add(checkBoxs[3]).setBounds(5, 135, 500, 20);

		checkBoxs[4] = new JCheckBox(setHtml("ハッシュタグをリンクする(Javatterタブで追加されます)"));
		checkBoxs[4].setBackground(Color.WHITE);
		checkBoxs[4].setSelected(data.getBoolean("doLinkHashtags"));
		panel.add(checkBoxs[4]).setBounds(5, 165, 500, 20);

		checkBoxs[5] = new JCheckBox(setHtml("@userをリンクする"));
		checkBoxs[5].setBackground(Color.WHITE);
		checkBoxs[5].setSelected(data.getBoolean("doLinkAtUsers"));
		panel.add(checkBoxs[5]).setBounds(5, 195, 500, 20);

		checkBoxs[6] = new JCheckBox(setHtml("Messagesタブを追加する(再起動が必要です)"));
		checkBoxs[6].setBackground(Color.WHITE);
		checkBoxs[6].setSelected(data.getBoolean("doUseDirectMessages"));
		panel.add(checkBoxs[6]).setBounds(5, 225, 500, 20);

		checkBoxs[7] = new JCheckBox(setHtml("CreatedAtを表示する"));
		checkBoxs[7].setBackground(Color.WHITE);
		checkBoxs[7].setSelected(data.getBoolean("doShowCreatedAt"));
		panel.add(checkBoxs[7]).setBounds(5, 255, 500, 20);

		button[0] = new JButton(setHtml("保存"));
		button[0].addActionListener(this);
		panel.add(button[0]).setBounds(170, 335, 100, 24);

		button[1] = new JButton(setHtml("キャンセル"));
		button[1].addActionListener(this);
		panel.add(button[1]).setBounds(280, 335, 100, 24);

		// The timer also gets this object as a listener, so actionPerformed below runs once with
		// the timer as source; that matches neither button and does nothing.
		Timer timer = new Timer(1, this);
		timer.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Runs 1 ms later on the event thread, after the caller has had time to put the
				// panel into its dialog; the cast assumes the fourth ancestor is that JDialog.
				getInstance().dialog = (JDialog) getInstance().panel.getParent().getParent().getParent().getParent();

				// If no dialog was found yet, the one-shot timer is restarted to try again after
				// another millisecond.
				if (dialog == null) {
					timer.restart();
					return;
				}

				dialog.setTitle("設定 - なんかいろいろするやつ");

				dialog.setResizable(false);
                dialog.setLocationRelativeTo(Main.getMainView().getMainFrame());
			}
		});
		timer.setRepeats(false);
		timer.start();
		
		return panel;
	}

	private static ConfigView getInstance() {
		return instance;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(button[0])) {
			data.setBoolean("doUseCustomFonts", checkBoxs[0].isSelected());
			data.setString("doUsingFont", comboBoxs[0].getSelectedItem().toString());
			// The spinner holds an integer, so its text form is plain decimal digits, e.g. 12 is
			// stored as 12.
			data.setInt("doUsingFontSize", Integer.valueOf(spinners[0].getValue().toString()));
			data.setBoolean("doExpandUrl", checkBoxs[1].isSelected());
			data.setBoolean("doShowHtmlCodes", checkBoxs[2].isSelected());
			data.setBoolean("doShowSource", checkBoxs[3].isSelected());
			data.setBoolean("doLinkHashtags", checkBoxs[4].isSelected());
			data.setBoolean("doLinkAtUsers", checkBoxs[5].isSelected());
			data.setBoolean("doUseDirectMessages", checkBoxs[6].isSelected());
			data.setBoolean("doShowCreatedAt", checkBoxs[7].isSelected());

			dialog.setVisible(false);
		}else if(e.getSource().equals(button[1])) {
			dialog.setVisible(false);
		}
	}

	/**
	 * This escapes < and > so the label text shows literally inside the html font wrapper. For
	 * example, "a<b" becomes <html><font face="Meiryo">a&lt;b</font></html>.
	 */
	private String setHtml(String text) {
		StringBuilder builder = new StringBuilder();

		text = text.replace("<", "&lt;");
		text = text.replace(">", "&gt;");

		builder.append("<html>");
		builder.append("<font face=\"Meiryo\">");
		builder.append(text);
		builder.append("</font>");
		builder.append("</html>");

		return builder.toString();
	}

}
