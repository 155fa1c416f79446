package com.sap.wilyread.main;

import com.sap.wilyread.data.SplashOpenedCallback;
import com.sap.wilyread.ui.StatusDialog;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

/**
 * This class is used for showing just a dialog in loading progress.
 */
public class StatusRunnable implements Runnable, ComponentListener
{
	/**
	 * Must be set before run(), which dereferences it without a check.
	 */
	public StatusDialog screen = null;
	public SplashOpenedCallback callback = null;
	public static final int minWidth = 300;
	
	public StatusRunnable(SplashOpenedCallback callback)
	{
		this.callback = callback;
	}
	
	@Override
	public void run()
	{		
		// The listener is registered before setVisible so that componentShown fires on the first
		// show and starts the callback.
		StatusDialog screen = this.screen;
		
		// add a listener to be able to load the file after the screen is visible
		screen.addComponentListener(this);
		
		// set properties and size of the splash screen
		screen.setAlwaysOnTop(true);
		// Decoration can only be changed while the dialog is not displayable, so this has to come
		// before setVisible.
		screen.setUndecorated(true);
		screen.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		screen.setModal(true);
		screen.setResizable(false);
		
		// create the label for displaying
		JLabel label = new JLabel(screen.labelText, SwingConstants.CENTER);
		Font font = new Font(Main.getMainFrameInstance().getFont().getName(), Font.PLAIN, 26);
		
		// determine the width of the string 
		BufferedImage fontImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = fontImage.createGraphics();
		g.setFont(font);
		// The text is measured in the 26 pt label font on a 1x1 image. The width is at least 300
		// px plus a 20 px margin: text 250 px wide gives a dialog 320 x 150.
		int fontWidth = g.getFontMetrics().stringWidth(screen.labelText);
		// when the label size is smaller then the minimum size, use the minimum size
		if (fontWidth < StatusRunnable.minWidth)
			fontWidth = StatusRunnable.minWidth;
		
		// add 20 pixel to the width
		screen.setSize(fontWidth+20, 150);
		
		label.setFont (font);
		label.setAlignmentX(JLabel.LEFT_ALIGNMENT);
		label.setAlignmentY(JLabel.TOP_ALIGNMENT);
		label.setBorder(LineBorder.createBlackLineBorder());
		label.setSize(screen.getWidth(), screen.getHeight());
		label.setHorizontalTextPosition(JLabel.CENTER);
		label.setVerticalTextPosition(JLabel.CENTER);
		screen.add(label);
		
		// center the dialog
		Main.moveDialogToCenter(screen);
		
		// display the dialog
		screen.setVisible(true);
	}

	@Override
	public void componentHidden(ComponentEvent e) {}
	@Override
	public void componentMoved(ComponentEvent e) {}
	@Override
	public void componentResized(ComponentEvent e) {}
	/**
	 * The screen was shown and the callback can be processed. 
	 */
	@Override
	public void componentShown(ComponentEvent e)
	{
		// Runs each time the dialog becomes visible and passes the dialog's own reader. A null
		// callback or event does nothing.
		if (this.callback != null)
			if (e != null && e.getComponent() != null)
				this.callback.splashOpened(((StatusDialog)e.getComponent()).wilyReader);
	}
}
