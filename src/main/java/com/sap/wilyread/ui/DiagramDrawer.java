/*
 * Draws a trace element tree as a horizontal timeline image. Each measurable descendant becomes a
 * bar: its x position and width are proportional to its start offset and duration against the
 * root's total duration, and its row is its depth. A draw sizes the canvas from the parent width
 * times the stored zoom, picks a scale step, paints bars recursively while recording their
 * rectangles, adds scale lines and labels, then notifies listeners registered on the main frame.
 * The recorded rectangles drive tooltips and clicks. A click stores the selection on the main
 * frame and redraws, and a zoom change stores its factor there before redrawing.
 */
package com.sap.wilyread.ui;

import com.sap.wilyread.data.DiagramClickCallback;
import com.sap.wilyread.data.TraceDiagramElement;
import com.sap.wilyread.data.TraceDiagramElementContainer;
import com.sap.wilyread.data.TraceException;
import com.sap.wilyread.main.Main;
import com.sap.wilyread.main.WilyReader;
import com.sap.wilyread.xml.AbstractWilyXMLElement;
import com.sap.wilyread.xml.MeasurableWilyXMLElement;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

public class DiagramDrawer {

	/**
	 * Starting scale step. With it, the rounded maximum time is at least 1000 ms for any
	 * non-negative duration, so the tenth taken as a fallback step stays above zero.
	 */
	public static final long DEFAULT_SCALE_MILLISECONDS = 1000;
	/**
	 * Height of one bar row, also reused as the horizontal offset of scale labels.
	 */
	public static final int ELEMENT_HEIGHT_PIXELS = 15;
	/**
	 * Top band reserved for scale labels; depth-1 bars start at this y.
	 */
	public static final int HEADER_HEIGHT_PIXELS = 45;
	public static final int HEADER_LABEL_HEIGHT_PIXELS = 0;

	public static final Color diagramBackgroundColor = Color.WHITE;

	/** The color of scale lines */
	public static final Color diagramVertcalLineColor = Color.BLUE;

	public static final Color diagramHorizintalLineColor = Color.MAGENTA;

	public static final Color diagramHeaderBackgroundColor = Color.WHITE;
	public static final Color diagramHeaderFontColor = Color.BLACK;

	/** The color of normal diagram element */
	public static final Color diagramElementBorderColor = Color.LIGHT_GRAY;
	public static final Color diagramElementColor = Color.DARK_GRAY;
	

	/** The color of selected diagram element */
	public static final Color diagramSelectedElementColor = Color.RED;
	public static final Color diagramSelectedElementBorderColor = Color.RED;

	/** The color of diagram element's label */
	public static final Color diagramElementLabelFontColors = Color.WHITE;
	public static final Color diagramSelectedElementLabelFontColors = Color.WHITE;

	/** The color of exception owner diagram element */
	public static final Color diagramExceptionOwnerElementColor = Color.YELLOW;
	public static final Color diagramExceptionOwnerFontColor = Color.BLACK;

	/** The root element being drawn */
	private AbstractWilyXMLElement element = null;
	public AbstractWilyXMLElement getElement() {
		return element;
	}

	/** The canvas for drawing */
	private TraceViewDiagramPanel canvas = null;

	/** Total duration in milliseconds */
	private long totalDuration = 0;

	/** Maximum time in milliseconds */
	private long maxTimeValueMilliseconds = 0;

	/** Total image height in pixels */
	private int totalPixelHeight = 0;

	/** Final generated image instance */
	private BufferedImage finalImage = null;

	/**
	 * Supplies the maximum depth that sets the image height and the per-element exception lookup.
	 */
	private WilyReader wilyReader = null;

	/**
	 * Step between scale lines, recomputed on each draw; it is the divisor in
	 * getMaxTimeValueMilliseconds, so it must be nonzero there.
	 */
	private long scaleMilliseconds = DEFAULT_SCALE_MILLISECONDS;

	/**
	 * Graphics of the current off-screen image and of the canvas; each is disposed before being
	 * replaced.
	 */
	private Graphics2D imageGraphics = null;
	private Graphics2D canvasGraphics = null;

	/**
	 * Rectangles of the bars painted by the last draw, queried by mouse position for tooltips and
	 * clicks.
	 */
	private TraceDiagramElementContainer traceDiagramElementContainer = new TraceDiagramElementContainer();

	/**
	 * Class primary constructor
	 * 
	 * @param pMainXMLElement
	 * @param pCanvas
	 * @param pWilyReader
	 */
	public DiagramDrawer(AbstractWilyXMLElement pMainXMLElement, TraceViewDiagramPanel pCanvas, WilyReader pWilyReader) {
		element = pMainXMLElement;
		canvas = pCanvas;
		wilyReader = pWilyReader;

		// Clicks reach this drawer through the canvas callback, which clearDiagram sets back to
		// null.
		canvas.diagramClickCallback = new DiagramClickCallback() {

			@Override
			public void onMouseClick(MouseEvent e) {
				DiagramDrawer.this.onMouseClick(e);

			}
		};

		canvas.addMouseMotionListener(new MouseMotionListener() {

			@Override
			public void mouseMoved(MouseEvent e) {

				// Cleared first so that moving off every bar removes the previous tooltip.
				canvas.setToolTipText(null);

				if (e != null) {
					TraceDiagramElement element = traceDiagramElementContainer.getElementAt(e.getX(), e.getY());
					if (element != null) {
						canvas.setToolTipText(element.element.traceTreeNode.getStringValue(false));
					}
				}

			}

			@Override
			public void mouseDragged(MouseEvent e) {
				
			}
		});

	}

	private void onMouseClick(MouseEvent e) {

		// Clicks arriving before the first completed draw are ignored, since finalImage is still
		// null.
		if (finalImage != null && traceDiagramElementContainer != null && e != null) {

			int clickX = e.getX();
			int clickY = e.getY();

			// Search which element was selected
			TraceDiagramElement clickedDiagramElement = traceDiagramElementContainer.getElementAt(clickX, clickY);
			if (clickedDiagramElement != null) {
				setSelectedDiagramElement(clickedDiagramElement);
			}

		}
	}

	private void setSelectedDiagramElement(TraceDiagramElement newSelectedElement) {

		// Set the selected element and update text box
		Main.getMainFrameInstance().setLastSelectedTraceViewElement(newSelectedElement.element);
		Main.getMainFrameInstance().updateDetailsTextElement(newSelectedElement.element);

		// Redraw diagram
		draw();

	}

	private void fireOnDiagramDrawingCompleted() {

		// Listeners are read from the main frame at each call, so whichever are registered there
		// at that moment get notified.
		for (DiagramDrawingListener listener : Main.getMainFrameInstance().getTraceDiagramDrawingListeners()) {

			listener.onDiagramDrawCompleted(this);

		}

	}

	/**
	 * Runs one full draw. The early returns skip listener notification, while a completed draw or
	 * a RuntimeException, which is shown in an error dialog, still notifies listeners.
	 */
	private void drawAsync() {

		try {

			// Clear picture
			if (canvas != null) {

				canvas.setToolTipText(null);

				// The graphics of the previous draw are released before new ones are taken.
				if (canvasGraphics != null) {
					canvasGraphics.dispose();
				}
				canvasGraphics = (Graphics2D) canvas.getGraphics();
				if (canvasGraphics == null) {
					return;
				}

				canvasGraphics.setPaintMode();
				canvasGraphics.setColor(diagramBackgroundColor);

				// A zero-sized canvas has nothing to paint, so drawing stops here.
				if (canvas.getWidth() < 1 || canvas.getHeight() < 1) {
					return;
				}

				// Zoom
				double zoomFactor = Main.getMainFrameInstance().getDiagramLastZoom();

				// Width becomes parent width times zoom, e.g. a parent of 800 px at zoom 1.5 gives
				// 1200 px, and bars and scale units stretch with it.
				canvas.setSize((int) Math.round(canvas.getParent().getWidth() * zoomFactor), canvas.getHeight());

				canvasGraphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

				if (element instanceof MeasurableWilyXMLElement) {

					if (element != null && wilyReader != null) {

						// Every draw starts from the default scale, so the scale of an earlier draw
						// never shrinks the next one.
						scaleMilliseconds = DEFAULT_SCALE_MILLISECONDS;
						maxTimeValueMilliseconds = getMaxTimeValueMilliseconds();

						// Determine scale and divisions
						scaleMilliseconds = DEFAULT_SCALE_MILLISECONDS * (maxTimeValueMilliseconds / 60000) * 2;
						if (scaleMilliseconds <= 0) {
							// E.g. 5000 ms rounds to 6000, so the step becomes 600 ms.
							scaleMilliseconds = maxTimeValueMilliseconds / 10;
						}

						// Initialize the image
						maxTimeValueMilliseconds = getMaxTimeValueMilliseconds();
						// One row per depth level below the header, e.g. depth 4 gives 45 + 4 * 15
						// = 105 px.
						totalPixelHeight = HEADER_HEIGHT_PIXELS + wilyReader.elementsMaxDepth * ELEMENT_HEIGHT_PIXELS;

						if (totalPixelHeight < 1) {
							return;
						}

						// The width already holds the zoom; only the height follows the depth.
						canvas.setSize(canvas.getWidth(), totalPixelHeight);

						// The image matches the canvas after both resizes; bars are painted into
						// it off-screen and copied to the canvas at the end of drawDiagramContent.
						BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
						canvas.setImage(image);

						if (imageGraphics != null) {
							imageGraphics.dispose();
						}
						imageGraphics = image.createGraphics();

						imageGraphics.setColor(diagramBackgroundColor);
						imageGraphics.fillRect(0, 0, image.getWidth(), image.getHeight());

						imageGraphics.setColor(diagramHeaderBackgroundColor);
						imageGraphics.fillRect(0, 0, image.getWidth(), HEADER_HEIGHT_PIXELS);

						drawDiagramContent(image);

					}

				}

			}

		} catch (RuntimeException e) {

			Main.gMainFrame.showErrorDialog(null, e);

		}

		fireOnDiagramDrawingCompleted();

	}

	/**
	 * Draws the whole diagram, using the element passed in the class constructor
	 */
	public void draw() {

		(new Thread(new Runnable() {

			@Override
			public void run() {
				// The Runnable is invoked through run(), not start(), so drawing happens on the
				// calling thread and draw returns only after listeners are notified.
				drawAsync();

			}
		})).run();

	}

	/**
	 * Paints the bars, then scale lines and labels on top, copies the image to the canvas and
	 * keeps it as finalImage for size queries and clicks.
	 */
	private void drawDiagramContent(BufferedImage image) {

		// A fresh container, so hit-testing never finds bars from an earlier draw.
		traceDiagramElementContainer = new TraceDiagramElementContainer();

		// Draw the elements
		drawElement(element);

		// Take last zoom into account for proper unit number drawing
		double zoomFactor = Main.getMainFrameInstance().getDiagramLastZoom();

		// Draw time units line and numbers
		int numberOfScaleUnits = (int) Math.round(((int) (maxTimeValueMilliseconds / scaleMilliseconds)) * zoomFactor);
		if (numberOfScaleUnits < 1) {
			numberOfScaleUnits = 1;
		}

		// Integer width per unit, e.g. 1600 / 76 = 21 px, so the last unit may end short of the
		// right edge.
		int scaleUnitWidthPixels = image.getWidth() / numberOfScaleUnits;

		for (int i = 0; i < numberOfScaleUnits; i++) {

			// Draw vertical lines
			imageGraphics.setColor(diagramVertcalLineColor);
			int xShift = 0;
			// Labels divide by zoom so they still read in time units: at zoom 2.0 with step 4000,
			// unit i reads i * 2000.
			String unitNumber = String.valueOf(Math.round((i * scaleMilliseconds) / zoomFactor)) + Main.timeUnits;
			if (i == 0) {
				// The first label starts at x 0 rather than 15 px left of its line, and it also
				// carries the unit name in parentheses.
				xShift = ELEMENT_HEIGHT_PIXELS;
				unitNumber = unitNumber + "(" + Main.timeUnits + ")";
			}

			int lineX = i * scaleUnitWidthPixels;
			imageGraphics.drawLine(lineX, HEADER_HEIGHT_PIXELS - HEADER_LABEL_HEIGHT_PIXELS - 4, lineX, image.getHeight());

			imageGraphics.setColor(diagramHeaderFontColor);
			// Even and odd labels sit on two baselines, so neighbouring labels stand apart.
			int yShift = (i % 2 == 0) ? 12 : 27;

			imageGraphics.drawChars(unitNumber.toCharArray(), 0, unitNumber.length(), lineX - ELEMENT_HEIGHT_PIXELS + xShift,
					yShift + HEADER_LABEL_HEIGHT_PIXELS);

		}

		// Put image to canvas
		canvasGraphics.drawImage(image, 0, 0, null);
		canvas.setImage(image);
		finalImage = image;

	}

	/**
	 * Identity comparison against the main frame's selection; false when nothing is selected.
	 */
	private boolean isElementSelected(AbstractWilyXMLElement xmlElement) {

		AbstractWilyXMLElement selectedXMLElement = Main.getMainFrameInstance().getLastSelectedTraceViewElement();
		if (selectedXMLElement != null) {
			if (selectedXMLElement == xmlElement) {
				return true;
			}
		}

		return false;

	}

	/**
	 * Depth-first walk. A skipped element (non-measurable, the root at depth 0, or named
	 * CalledComponents in any case) gets no bar, but its children are still visited.
	 */
	private void drawElement(AbstractWilyXMLElement currentElement) {

		if (currentElement == null) {
			return;
		}

		if (currentElement instanceof MeasurableWilyXMLElement && !currentElement.getName().equalsIgnoreCase("CalledComponents")
				&& currentElement.depthInHierarchy > 0) {

			MeasurableWilyXMLElement measurableElement = (MeasurableWilyXMLElement) currentElement;

			// Offsets are taken from the root's timestamp when that is positive; otherwise the
			// element's own value is used unchanged, and a missing value counts as zero.
			Long mainElementRelativeTimeStamp = ((MeasurableWilyXMLElement) element).getRelativeTimestamp();
			Long currentRelativeTimeStamp = measurableElement.getRelativeTimestamp();

			if (mainElementRelativeTimeStamp != null && currentRelativeTimeStamp != null && mainElementRelativeTimeStamp > 0) {
				currentRelativeTimeStamp = currentRelativeTimeStamp - mainElementRelativeTimeStamp;
			}

			if (mainElementRelativeTimeStamp == null) {
				mainElementRelativeTimeStamp = 0L;
			}

			if (currentRelativeTimeStamp == null) {
				currentRelativeTimeStamp = 0L;
			}

			long currentDuration = measurableElement.getDuration();
			// Elements with zero or negative duration get neither a bar nor a hit rectangle.
			if (currentDuration > 0 && currentRelativeTimeStamp != null) {

				// Find the y shift top
				int currentElementDepth = measurableElement.depthInHierarchy;
				// Depth 1 sits right under the header at y 45, depth 2 at 60, and so on.
				int yShift = HEADER_HEIGHT_PIXELS + ((currentElementDepth - 1) * ELEMENT_HEIGHT_PIXELS);
				int elementWidth = timeUnitToPixels(currentDuration, null);
				int xShift = timeUnitToPixels(currentRelativeTimeStamp, element);

				Color currentElementColor = diagramElementColor;
				Color currentElementBorderColor = diagramElementBorderColor;

				// The selection color wins over the exception color; an exception owner only
				// changes the fill and keeps the default border.
				if (isElementSelected(measurableElement)) {
					// Use selected element color
					currentElementColor = diagramSelectedElementColor;
					currentElementBorderColor = diagramSelectedElementBorderColor;

				} else {
					// Determine whether the element to be drawn belongs to a trace exception
					TraceException traceException = wilyReader.getExceptionForElement(currentElement);
					if (traceException != null) {
						
						currentElementColor = diagramExceptionOwnerElementColor;
						
					}


				}
				imageGraphics.setColor(currentElementColor);
				imageGraphics.setPaintMode();

				imageGraphics.fillRect(xShift, yShift, elementWidth, ELEMENT_HEIGHT_PIXELS);

				imageGraphics.setColor(currentElementBorderColor);
				imageGraphics.drawRect(xShift, yShift, elementWidth, ELEMENT_HEIGHT_PIXELS);

				// The recorded rectangle is what mouse hit-testing uses, and its width decides
				// whether the label fits.
				TraceDiagramElement diagramElement = traceDiagramElementContainer.addElement(measurableElement, xShift, yShift, elementWidth,
						ELEMENT_HEIGHT_PIXELS);

				drawElementLabelIfFits(diagramElement);

			}

		}

		// Call this method recursively for each subelement

		if (currentElement.directChildrenXMLElement != null) {
			for (AbstractWilyXMLElement childElement : currentElement.directChildrenXMLElement) {

				drawElement(childElement);
			}

		}

	}

	/**
	 * Draws the label only when its pixel width fits in the bar, centred with a 2 px nudge: a 100
	 * px bar and a 60 px label put the text at x + 22, with its baseline 2 px above the bar's
	 * bottom.
	 */
	private void drawElementLabelIfFits(TraceDiagramElement diagramElement) {

		String elementLabel = diagramElement.element.traceTreeNode.getStringValue(false);
		int stringWidth = imageGraphics.getFontMetrics().stringWidth(elementLabel);

		boolean fits = diagramElement.width >= stringWidth;
		if (fits) {

			Color labelColor = diagramElementLabelFontColors;

			if (isElementSelected(diagramElement.element)) {

				labelColor = diagramSelectedElementLabelFontColors;

			} else {

				if (wilyReader.getExceptionForElement(diagramElement.element) != null) {
					labelColor = diagramExceptionOwnerFontColor;
				}

			}

			imageGraphics.setColor(labelColor);

			int labelXShift = 2 + ((diagramElement.width - stringWidth) / 2);
			imageGraphics.drawChars(elementLabel.toCharArray(), 0, elementLabel.length(), diagramElement.x + labelXShift, diagramElement.y
					+ ELEMENT_HEIGHT_PIXELS - 2);
		}

	}

	/**
	 * Also sets totalDuration, which timeUnitToPixels divides by. Rounds the duration up to the
	 * next multiple of the current step and adds a whole step when it is already a multiple:
	 * 150000 with step 1000 gives 151000.
	 */
	private long getMaxTimeValueMilliseconds() {

		totalDuration = ((MeasurableWilyXMLElement) element).getDuration();

		return scaleMilliseconds - totalDuration % scaleMilliseconds + totalDuration;

	}

	/**
	 * Pixels = canvas width * time / totalDuration, rounded and at least 1: 30000 ms of 150000 on
	 * 800 px gives 160. Non-positive time counts as 1 ms, and a total below 1 counts as 1.
	 */
	private int timeUnitToPixels(long timeUnits, AbstractWilyXMLElement element) {

		double widthDouble = Double.valueOf(canvas.getWidth());
		double timeUnitsDouble = (timeUnits > 0) ? Double.valueOf(timeUnits) : 1;
		double totalDurationDouble = Double.valueOf(totalDuration);
		double val = widthDouble * timeUnitsDouble / (totalDurationDouble >= 1 ? totalDurationDouble : 1);
		int valInt = (int) Math.round(val);
		if (valInt < 1) {
			valInt = 1;
		}

		return valInt;

	}

	/**
	 * Frees the image and its graphics, blanks the canvas and detaches the click callback; getSize
	 * then reports 0 x 0.
	 */
	public void clearDiagram() {

		if (finalImage != null) {
			finalImage.flush();
			finalImage = null;
		}

		if (imageGraphics != null) {
			imageGraphics.dispose();
			imageGraphics = null;
		}

		if (canvas != null) {
			canvas.setImage(null);
			canvas.repaint();
		}
		canvas.diagramClickCallback = null;

		System.gc();

	}

	/**
	 * Size of the last completed image, or 0 x 0 before any draw completes.
	 */
	public Dimension getSize() {

		if (finalImage != null) {
			return new Dimension(finalImage.getWidth(), finalImage.getHeight());
		}

		return new Dimension(0, 0);

	}

	/**
	 * Zooms diagram in by one step
	 */
	public void zoomIn() {

		// A step past the limit is clamped in zoom, e.g. 2.5 + 0.25 stays 2.5.
		double zoomFactor = Main.getMainFrameInstance().getDiagramLastZoom() + 0.25;

		zoom(zoomFactor);

	}

	/**
	 * Zooms diagram by the specified factor
	 * 
	 * @param newZoomFactor
	 */
	public void zoom(double newZoomFactor) {

		double zoomFactor = newZoomFactor;

		// Limit zoom factor to the allowed range
		// The zoom is kept within 1.0 to 2.5, i.e. six steps of 0.25 above the parent width.
		if (zoomFactor < 1.0) {
			zoomFactor = 1.0;
		}

		if (zoomFactor > 2.5) {
			zoomFactor = 2.5;
		}

		// Stored on the main frame, where the next draw and getZoomPercentage both read it.
		Main.getMainFrameInstance().setDiagramLastZoom(zoomFactor);

		draw();

	}

	public void zoomOut() {

		double zoomFactor = Main.getMainFrameInstance().getDiagramLastZoom() - 0.25;

		zoom(zoomFactor);

	}

	/**
	 * Gets integer percentage of zoom value
	 * 
	 * @return 100 for no zoom, larger numbers for zoom in
	 */
	public int getZoomPercentage() {
		// E.g. zoom 1.25 gives 125.
		return (int) Math.round(Main.getMainFrameInstance().getDiagramLastZoom() * 100);
	}

}
