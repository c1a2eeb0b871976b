/*
 * Converts a route plan between a RoutePlanBean tree and an XML file. parseXMLWithPull streams the
 * file with a pull parser. It routes each leaf element, by its tag name alone, into a project,
 * task, placemark, sub-action, common or common-value bean, and attaches each finished bean to its
 * parent when the matching closing tag arrives. creatXmlWithPull walks the same tree and writes
 * the elements back under a Plant root: Project, then an optional Task, then WayPoint. It writes
 * into a temporary file that is renamed onto the target only at the end. The five instance fields
 * carry the Placemark under construction from one parser event to the next.
 */
package com.evralix.api.RoutePlanning;

import android.util.Xml;

import com.evralix.common.GlobalVariable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * The fields below belong to the instance, not to a call, so every parse run on the same instance
 * works through the same five references.
 */
public class CreatPaseXmlTool {

    /**
     * The Placemark being filled. It is replaced at each Placemark start tag and added to the
     * result list at its end tag.
     */
    private RoutePlanBean.PlacemarkBean  placemarkBean;
    /**
     * Created at the actions start tag and reset to null after each Placemark. A null at the
     * Placemark end tag therefore means that Placemark had no actions element.
     */
    private RoutePlanBean.actionsBean actionsBean;
    /**
     * Collects the sub-actions of the current actions element. Each actions element gets a fresh
     * list, which is handed to actionsBean at its end tag.
     */
    private ArrayList<RoutePlanBean.subActionBean> subActionBeanList;
    /**
     * The sub-action being filled from its name and pram children. It joins subActionBeanList at
     * its closing tag.
     */
    private RoutePlanBean.subActionBean subActionBean;
    /**
     * Like actionsBean, this is null between Placemarks, so the Placemark end tag can tell whether
     * a common element was read.
     */
    private RoutePlanBean.commonBean commonBean;


    /**
     * Reads the XML at filePath into a new RoutePlanBean. Parsing stops at the first error of any
     * kind, such as a missing file, malformed XML, text that fails to parse as a number, or an
     * element whose bean has not been created yet. The stack trace is printed and the route is
     * returned holding whatever parts were attached by then. The result is never null, but its
     * project, task or way point may not have been set.
     */
    public RoutePlanBean parseXMLWithPull(String filePath) {
        RoutePlanBean route = new RoutePlanBean();
        // Project, task and the way-point holders are filled in place as their elements arrive.
        // They are attached to route only when their closing tags are reached in the END_TAG case.
        RoutePlanBean.ProjectBean project = new RoutePlanBean.ProjectBean();
        RoutePlanBean.TaskBean task = new RoutePlanBean.TaskBean();
        RoutePlanBean.WayPointBean wayPoint = new RoutePlanBean.WayPointBean();
        RoutePlanBean.WaypointsBean wayPoints = new RoutePlanBean.WaypointsBean();
        RoutePlanBean.commonValueBean commonValue = new RoutePlanBean.commonValueBean();
        // Every finished Placemark is appended here in document order. The list is given to
        // wayPoints when the WayPoints closing tag arrives.
        ArrayList<RoutePlanBean.PlacemarkBean> placemarkBeans = new ArrayList<>();


        // Set while inside a <subAction>, so that its <name> is not taken as the Placemark's name
        String tagStr = null;

        // try-with-resources closes the stream on every path, including when an exception is
        // caught below.
        try (FileInputStream fileInputStream = new FileInputStream(new File(filePath))) {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            // UTF-8 matches the encoding creatXmlWithPull declares and writes with.
            xmlPullParser.setInput(fileInputStream, "utf-8");
            int eventType = xmlPullParser.getEventType();

            // Each pass handles one event, and the loop advances with next() at the bottom. A
            // branch that calls nextText() has already moved the parser onto that element's end
            // tag.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Read before the switch. It is the tag name for start and end tags and null for
                // text events, which no branch matches.
                String nodeName = xmlPullParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Elements are matched by tag name only, wherever they sit in the tree, so
                        // a Type tag inside a Placemark would still set the project's type.
                        // nextText() needs text-only content: an element with child elements makes
                        // it throw and ends the parse. Because nextText() leaves the parser on the
                        // leaf's end tag, the END_TAG case never sees leaf elements.
                        if ("AirDistance".equals(nodeName)) {
                            // Float fields use parseFloat, so text such as 12.5 is accepted. The
                            // parseInt fields reject a decimal point: 12.0 in an integer field
                            // throws and ends the parse.
                            project.setAirDistance(Float.parseFloat(xmlPullParser.nextText()));

                        } else if ("AirNums".equals(nodeName)) {

                            project.setAirNums(Integer.parseInt(xmlPullParser.nextText()));
                        } else if ("AirStrips".equals(nodeName)) {

                            project.setAirStrips(Integer.parseInt(xmlPullParser.nextText()));
                        } else if ("Camera".equals(nodeName)) {

                            project.setCamera(Integer.parseInt(xmlPullParser.nextText()));
                        } else if ("CameraZoom".equals(nodeName)) {

                            project.setCameraZoom(Integer.parseInt(xmlPullParser.nextText()));
                        } else if ("EV".equals(nodeName)) {

                            project.setEV(Integer.parseInt(xmlPullParser.nextText()));
                        } else if ("EndOrder".equals(nodeName)) {

                            project.setEndOrder(Integer.parseInt(xmlPullParser.nextText()));
                        } else if ("Figure".equals(nodeName)) {

                            project.setFigure(Integer.parseInt(xmlPullParser.nextText()));
                        } else if ("FlyAngle".equals(nodeName)) {

                            project.setFlyAngle(Integer.parseInt(xmlPullParser.nextText()));
                        } else if ("ISO".equals(nodeName)) {

                            project.setISO(Integer.parseInt(xmlPullParser.nextText()));
                        } else if ("OldArea".equals(nodeName)) {

                            project.setOldArea(Integer.parseInt(xmlPullParser.nextText()));
                        } else if ("OldRangeArea".equals(nodeName)) {

                            // OldRangeArea, Path, ProjectName and outlineHeights are kept as raw
                            // strings, with no parsing.
                            project.setOldRangeArea(xmlPullParser.nextText());
                        } else if ("Overlap".equals(nodeName)) {

                            project.setOverlap(Integer.parseInt(xmlPullParser.nextText()));
                        } else if ("Path".equals(nodeName)) {

                            project.setPath(xmlPullParser.nextText());
                        } else if ("ProjectName".equals(nodeName)) {

                            project.setProjectName(xmlPullParser.nextText());
                        } else if ("RefHeight".equals(nodeName)) {

                            project.setRefHeight(Float.parseFloat(xmlPullParser.nextText()));
                        } else if ("ReturnHome".equals(nodeName)) {

                            project.setReturnHome(Integer.parseInt(xmlPullParser.nextText()));
                        } else if ("SideDistance".equals(nodeName)) {

                            project.setSideDistance(Float.parseFloat(xmlPullParser.nextText()));
                        } else if ("Sidelap".equals(nodeName)) {

                            project.setSidelap(Integer.parseInt(xmlPullParser.nextText()));
                        } else if ("StartDirection".equals(nodeName)) {
                            project.setStartDirection(Integer.parseInt(xmlPullParser.nextText()));
                        } else if ("Type".equals(nodeName)) {

                            project.setType(Integer.parseInt(xmlPullParser.nextText()));
                        } else if ("Version".equals(nodeName)) {

                            project.setVersion(Integer.parseInt(xmlPullParser.nextText()));
                        } else if ("Video".equals(nodeName)) {

                            project.setVideo(Integer.parseInt(xmlPullParser.nextText()));
                        } else if ("addPointType".equals(nodeName)) {

                            project.setAddPointType(Integer.parseInt(xmlPullParser.nextText()));
                        } else if ("extendDistance".equals(nodeName)) {

                            project.setExtendDistance(Integer.parseInt(xmlPullParser.nextText()));
                        } else if ("outlineHeights".equals(nodeName)) {

                            project.setOutlineHeights(xmlPullParser.nextText());
                        } else if ("takeOffHeight".equals(nodeName)) {

                            project.setTakeOffHeight(Float.parseFloat(xmlPullParser.nextText()));
                        } else if ("altitudeMode".equals(nodeName)) {
                            project.setAltitudeMode(Integer.parseInt(xmlPullParser.nextText()));
                        } else if ("timerAction".equals(nodeName)) {
                            project.setTimerAction(Integer.parseInt(xmlPullParser.nextText()));
                        } else if ("timerValue".equals(nodeName)) {
                            project.setTimerValue(Integer.parseInt(xmlPullParser.nextText()));
                        } else if ("returnHeight".equals(nodeName)) {
                            project.setReturnHeight(Integer.parseInt(xmlPullParser.nextText()));
                        } else if ("turnType".equals(nodeName)) {
                            project.setTurnType(Integer.parseInt(xmlPullParser.nextText()));
                        } else if ("returnSpeed".equals(nodeName)) {
                            project.setReturnSpeed(Integer.parseInt(xmlPullParser.nextText()));
                        } else if ("PlanNum".equals(nodeName)) {
                            // Task fields are stored the same way and attached when the Task
                            // closing tag arrives.
                            task.setPlanNum(Integer.parseInt(xmlPullParser.nextText()));
                        } else if ("PlanPct".equals(nodeName)) {
                            task.setPlanPct(Float.parseFloat(xmlPullParser.nextText()));
                        } else if ("PlanTime".equals(nodeName)) {
                            task.setPlanTime(Integer.parseInt(xmlPullParser.nextText()));
                        } else if ("WorkCondition".equals(nodeName)) {
                            task.setWorkCondition(Integer.parseInt(xmlPullParser.nextText()));
                        } else if ("Placemark".equals(nodeName)) {
                            // A new bean per Placemark; the previous one was already added to
                            // placemarkBeans at its end tag.
                            placemarkBean = new RoutePlanBean.PlacemarkBean();

                        } else if ("actionCount".equals(nodeName)) {
                            // Stored as read and not compared with the number of subAction
                            // elements that follow.
                            placemarkBean.setActionCount(Integer.parseInt(xmlPullParser.nextText()));
                        } else if ("actions".equals(nodeName)) {
                            // A new list per actions element, so the sub-actions of one Placemark
                            // never carry into the next.
                            subActionBeanList = new ArrayList<>();
                            actionsBean = new RoutePlanBean.actionsBean();
                        } else if ("subAction".equals(nodeName)) {
                            subActionBean = new RoutePlanBean.subActionBean();
                            tagStr = "subAction";
                        } else if ("name".equals(nodeName) && tagStr == null) {
                            // The Placemark name is parsed as an integer, so non-numeric text ends
                            // the parse. In files written by creatXmlWithPull this name comes
                            // after the actions block, by which point the last sub-action's name
                            // has cleared tagStr.
                            placemarkBean.setName(Integer.parseInt(xmlPullParser.nextText()));
                            tagStr = null;
                        } else if ("name".equals(nodeName) && tagStr.equals("subAction")) {
                            // Clearing tagStr here is what lets a later name in the same Placemark
                            // reach the placemark branch above.
                            subActionBean.setName(xmlPullParser.nextText());
                            tagStr = null;

                        } else if ("pram".equals(nodeName)) {
                            // pram goes to the most recently started sub-action and is kept as
                            // text.
                            subActionBean.setPram(xmlPullParser.nextText());
                        } else if ("common".equals(nodeName)) {
                            // A fresh bean per common element, attached to the current Placemark
                            // when common closes.
                            commonBean = new RoutePlanBean.commonBean();
                        } else if ("uiGimbalAngle".equals(nodeName)) {
                            commonBean.setUiGimbalAngle(Integer.parseInt(xmlPullParser.nextText()));
                        } else if ("uiHeight".equals(nodeName)) {
                            commonBean.setUiHeight(Integer.parseInt(xmlPullParser.nextText()));
                        } else if ("uiSpeed".equals(nodeName)) {
                            commonBean.setUiSpeed(Integer.parseInt(xmlPullParser.nextText()));
                        } else if ("coordinates".equals(nodeName)) {
                            // Coordinates are kept as the raw string.
                            placemarkBean.setCoordinates(xmlPullParser.nextText());
                        } else if ("gimbalAngle".equals(nodeName)) {
                            placemarkBean.setGimbalAngle(Float.parseFloat(xmlPullParser.nextText()));
                        } else if ("speed".equals(nodeName)) {
                            placemarkBean.setSpeed(Integer.parseInt(xmlPullParser.nextText()));
                        } else if ("droneHeadAngle".equals(nodeName)) {
                            placemarkBean.setDroneHeadAngle(Float.parseFloat(xmlPullParser.nextText()));
                        } else if ("verticalUpSpeed".equals(nodeName)) {
                            placemarkBean.setVerticalUpSpeed(Integer.parseInt(xmlPullParser.nextText()));
                        } else if ("verticalDownSpeed".equals(nodeName)) {
                            placemarkBean.setVerticalDownSpeed(Integer.parseInt(xmlPullParser.nextText()));
                        } else if ("turningPoint".equals(nodeName)) {
                            placemarkBean.setTurningPoint(Integer.parseInt(xmlPullParser.nextText()));
                        } else if ("turningPointFlag".equals(nodeName)) {
                            placemarkBean.setTurningPointFlag(Integer.parseInt(xmlPullParser.nextText()));
                        } else if ("gimbalAngleV".equals(nodeName)) {
                            // gimbalAngleV, heigtV and speedV all fill the single commonValue
                            // bean, which is attached when commonValue closes. If a tag appears
                            // more than once, the last value wins.
                            commonValue.setGimbalAngleV(Integer.parseInt(xmlPullParser.nextText()));
                        } else if ("heigtV".equals(nodeName)) {
                            commonValue.setHeigtV(Float.parseFloat(xmlPullParser.nextText()));
                        } else if ("speedV".equals(nodeName)) {
                            commonValue.setSpeedV(Integer.parseInt(xmlPullParser.nextText()));
                        }
                        break;

                    // Closing tags attach finished beans to their parents. Leaf values set after a
                    // parent's closing tag still land in the same shared objects.
                    case XmlPullParser.END_TAG:
                        if ("Project".equals(nodeName)) {
                           // This is the only place project is attached, so a file that never
                           // closes Project yields a route without one.
                           route.setProject(project);
                        } else if ("Task".equals(nodeName)) {
                            route.setTask(task);
                        } else if ("subAction".equals(nodeName)) {
                            // Each sub-action is added when it closes, so the list keeps document
                            // order.
                            subActionBeanList.add(subActionBean);
                        } else if ("actions".equals(nodeName)) {
                            actionsBean.setSubAction(subActionBeanList);
                            // Attaching here means a Placemark with an empty actions element ends
                            // up with an empty list rather than no actions bean.
                            placemarkBean.setActionsbean(actionsBean);
                        } else if ("common".equals(nodeName)) {
                            placemarkBean.setCommon(commonBean);
                        } else if ("Placemark".equals(nodeName)) {
                            // actionsBean is null here only when this Placemark had no actions
                            // element, because it is reset after every Placemark. The Placemark
                            // then gets an actions bean with an empty list, so it never has a null
                            // actions bean.
                            if (actionsBean==null) {
                                actionsBean = new RoutePlanBean.actionsBean();
                                subActionBeanList = new ArrayList<>();
                                actionsBean.setSubAction(subActionBeanList);
                                placemarkBean.setActionsbean(actionsBean);
                            }

                            // A missing common block is filled with gimbal angle 0, height 60 and
                            // speed 3. These are the same values creatXmlWithPull writes for a
                            // Placemark that has no common bean.
                            if (commonBean==null) {
                                commonBean = new RoutePlanBean.commonBean();
                                commonBean.setUiGimbalAngle(0);
                                commonBean.setUiHeight(60);
                                commonBean.setUiSpeed(3);
                                placemarkBean.setCommon(commonBean);
                            }


                            // The Placemark is added only after its defaults are filled.
                            placemarkBeans.add(placemarkBean);
                            // Reset so that the two null checks above work again for the next
                            // Placemark.
                            actionsBean =null;
                            commonBean = null;

                        } else if ("WayPoints".equals(nodeName)) {
                            // Hands the collected Placemarks to the WayPoints bean.
                            wayPoints.setPlacemark(placemarkBeans);
                        } else if ("commonValue".equals(nodeName)) {
                            wayPoint.setCommonValue(commonValue);

                        } else if ("WayPoint".equals(nodeName)) {
                            // wayPoints and commonValue are the same objects filled earlier in the
                            // document; here they become reachable from route.
                            wayPoint.setWaypointsBean(wayPoints);
                            route.setWayPoint(wayPoint);
                        }
                        break;
                    default:
                        break;
                }
                // Advances past the current event. After a nextText() call, this steps past the
                // leaf's end tag.
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            // Errors are only printed; the partly filled route is still returned below.
            e.printStackTrace();

        }

        return route;
    }


    /**
     * Writes routePlanBean to xmlPath as XML. The root is <Plant>, followed by Project, an
     * optional Task, then WayPoint. Nothing is written when the bean or its project is null.
     * Returns whether the file was written.
     */
    public boolean creatXmlWithPull(String xmlPath,RoutePlanBean routePlanBean) {

        // Returns before any file is created, so an existing file at xmlPath is left untouched.
        if (routePlanBean == null || routePlanBean.getProject() == null) {
            return false;
        }
        // The XML goes to a ".part" file beside xmlPath, which replaces any existing file there
        // only once it is complete.
        File partFile = new File(xmlPath + ".part");
        // Opening the stream creates or truncates the .part file. If its directory does not exist,
        // the constructor throws and the catch returns false.
        try (FileOutputStream fileOutputStream = new FileOutputStream(partFile)) {
            XmlSerializer xmlSerializer = Xml.newSerializer();
            xmlSerializer.setOutput(fileOutputStream, "utf-8");

            // The second argument marks the document as standalone in the XML declaration.
            xmlSerializer.startDocument("utf-8", true);
            // The parser does not check the root name, only the element names inside it.
            xmlSerializer.startTag(null, "Plant");
            // Each value is written as one text-only element under the same name the parser
            // matches, which is what its nextText() calls need.
            xmlSerializer.startTag(null, "Project");

            xmlSerializer.startTag(null, "AirDistance");
            // String.valueOf on a float writes forms such as 12.5, which parseFloat reads back.
            xmlSerializer.text(String.valueOf(routePlanBean.getProject().getAirDistance()));
            xmlSerializer.endTag(null, "AirDistance");

            xmlSerializer.startTag(null, "AirNums");
            xmlSerializer.text(String.valueOf(routePlanBean.getProject().getAirNums()));
            xmlSerializer.endTag(null, "AirNums");

            xmlSerializer.startTag(null, "AirStrips");
            xmlSerializer.text(String.valueOf(routePlanBean.getProject().getAirStrips()));
            xmlSerializer.endTag(null, "AirStrips");

            xmlSerializer.startTag(null, "Camera");
            // A non-zero GlobalVariable.podCompId replaces the project's own camera value in the
            // file. For example, podCompId 5 with project camera 2 writes 5; podCompId 0 writes 2.
            if (GlobalVariable.podCompId != 0) {
                xmlSerializer.text(GlobalVariable.podCompId + "");
            } else {
                xmlSerializer.text(String.valueOf(routePlanBean.getProject().getCamera()));
            }
            xmlSerializer.endTag(null, "Camera");

            xmlSerializer.startTag(null, "CameraZoom");
            xmlSerializer.text(String.valueOf(routePlanBean.getProject().getCameraZoom()));
            xmlSerializer.endTag(null, "CameraZoom");

            xmlSerializer.startTag(null, "EV");
            xmlSerializer.text(String.valueOf(routePlanBean.getProject().getEV()));
            xmlSerializer.endTag(null, "EV");

            xmlSerializer.startTag(null, "EndOrder");
            xmlSerializer.text(String.valueOf(routePlanBean.getProject().getEndOrder()));
            xmlSerializer.endTag(null, "EndOrder");

            xmlSerializer.startTag(null, "Figure");
            xmlSerializer.text(String.valueOf(routePlanBean.getProject().getFigure()));
            xmlSerializer.endTag(null, "Figure");


            xmlSerializer.startTag(null, "FlyAngle");
            xmlSerializer.text(String.valueOf(routePlanBean.getProject().getFlyAngle()));
            xmlSerializer.endTag(null, "FlyAngle");

            xmlSerializer.startTag(null, "ISO");
            xmlSerializer.text(String.valueOf(routePlanBean.getProject().getISO()));
            xmlSerializer.endTag(null, "ISO");

            xmlSerializer.startTag(null, "OldArea");
            xmlSerializer.text(String.valueOf(routePlanBean.getProject().getOldArea()));
            xmlSerializer.endTag(null, "OldArea");

            xmlSerializer.startTag(null, "OldRangeArea");
            // For object values, String.valueOf turns null into the text null, and the parser then
            // stores that text as an ordinary string.
            xmlSerializer.text(String.valueOf(routePlanBean.getProject().getOldRangeArea()));
            xmlSerializer.endTag(null, "OldRangeArea");

            xmlSerializer.startTag(null, "Overlap");
            xmlSerializer.text(String.valueOf(routePlanBean.getProject().getOverlap()));
            xmlSerializer.endTag(null, "Overlap");

            xmlSerializer.startTag(null, "Path");
            xmlSerializer.text(String.valueOf(routePlanBean.getProject().getPath()));
            xmlSerializer.endTag(null, "Path");

            xmlSerializer.startTag(null, "ProjectName");
            xmlSerializer.text(String.valueOf(routePlanBean.getProject().getProjectName()));
            xmlSerializer.endTag(null, "ProjectName");

            xmlSerializer.startTag(null, "RefHeight");
            xmlSerializer.text(String.valueOf(routePlanBean.getProject().getRefHeight()));
            xmlSerializer.endTag(null, "RefHeight");

            xmlSerializer.startTag(null, "ReturnHome");
            xmlSerializer.text(String.valueOf(routePlanBean.getProject().getReturnHome()));
            xmlSerializer.endTag(null, "ReturnHome");


            xmlSerializer.startTag(null, "SideDistance");
            xmlSerializer.text(String.valueOf(routePlanBean.getProject().getSideDistance()));
            xmlSerializer.endTag(null, "SideDistance");

            xmlSerializer.startTag(null, "Sidelap");
            xmlSerializer.text(String.valueOf(routePlanBean.getProject().getSidelap()));
            xmlSerializer.endTag(null, "Sidelap");

            xmlSerializer.startTag(null, "StartDirection");
            xmlSerializer.text(String.valueOf(routePlanBean.getProject().getStartDirection()));
            xmlSerializer.endTag(null, "StartDirection");

            xmlSerializer.startTag(null, "Type");
            xmlSerializer.text(String.valueOf(routePlanBean.getProject().getType()));
            xmlSerializer.endTag(null, "Type");

            xmlSerializer.startTag(null, "Version");
            xmlSerializer.text(String.valueOf(routePlanBean.getProject().getVersion()));
            xmlSerializer.endTag(null, "Version");

            xmlSerializer.startTag(null, "Video");
            xmlSerializer.text(String.valueOf(routePlanBean.getProject().getVideo()));
            xmlSerializer.endTag(null, "Video");

            xmlSerializer.startTag(null, "addPointType");
            xmlSerializer.text(String.valueOf(routePlanBean.getProject().getAddPointType()));
            xmlSerializer.endTag(null, "addPointType");


            xmlSerializer.startTag(null, "extendDistance");
            xmlSerializer.text(String.valueOf(routePlanBean.getProject().getExtendDistance()));
            xmlSerializer.endTag(null, "extendDistance");

            xmlSerializer.startTag(null, "outlineHeights");
            xmlSerializer.text(String.valueOf(routePlanBean.getProject().getOutlineHeights()));
            xmlSerializer.endTag(null, "outlineHeights");

            xmlSerializer.startTag(null, "takeOffHeight");
            xmlSerializer.text(String.valueOf(routePlanBean.getProject().getTakeOffHeight()));
            xmlSerializer.endTag(null, "takeOffHeight");


            xmlSerializer.startTag(null, "altitudeMode");
            xmlSerializer.text(String.valueOf(routePlanBean.getProject().getAltitudeMode()));
            xmlSerializer.endTag(null, "altitudeMode");

            xmlSerializer.startTag(null, "timerAction");
            xmlSerializer.text(String.valueOf(routePlanBean.getProject().getTimerAction()));
            xmlSerializer.endTag(null, "timerAction");

            xmlSerializer.startTag(null, "timerValue");
            xmlSerializer.text(String.valueOf(routePlanBean.getProject().getTimerValue()));
            xmlSerializer.endTag(null, "timerValue");

            xmlSerializer.startTag(null, "returnHeight");
            // returnHeight has a floor of 20: a stored 15 is written as 20, and 35 is written as
            // it is. The bean itself keeps its value.
            if (routePlanBean.getProject().getReturnHeight() < 20) {
                xmlSerializer.text(String.valueOf(20));
            } else {
                xmlSerializer.text(String.valueOf(routePlanBean.getProject().getReturnHeight()));
            }
            xmlSerializer.endTag(null, "returnHeight");

            xmlSerializer.startTag(null, "turnType");
            xmlSerializer.text(String.valueOf(routePlanBean.getProject().getTurnType()));
            xmlSerializer.endTag(null, "turnType");

            xmlSerializer.startTag(null, "returnSpeed");
            xmlSerializer.text(String.valueOf(routePlanBean.getProject().getReturnSpeed()));
            xmlSerializer.endTag(null, "returnSpeed");


            xmlSerializer.endTag(null, "Project");

            // Task is optional. When it is omitted, a later parse of this file never sets the
            // route's task.
            if (routePlanBean.getTask() != null) {
                xmlSerializer.startTag(null, "Task");
                xmlSerializer.startTag(null, "PlanNum");
                xmlSerializer.text(String.valueOf(routePlanBean.getTask().getPlanNum()));
                xmlSerializer.endTag(null, "PlanNum");

                xmlSerializer.startTag(null, "PlanPct");
                xmlSerializer.text(String.valueOf(routePlanBean.getTask().getPlanPct()));
                xmlSerializer.endTag(null, "PlanPct");

                xmlSerializer.startTag(null, "PlanTime");
                xmlSerializer.text(String.valueOf(routePlanBean.getTask().getPlanTime()));
                xmlSerializer.endTag(null, "PlanTime");

                xmlSerializer.startTag(null, "WorkCondition");
                xmlSerializer.text(String.valueOf(routePlanBean.getTask().getWorkCondition()));
                xmlSerializer.endTag(null, "WorkCondition");

                xmlSerializer.endTag(null, "Task");
            }

            xmlSerializer.startTag(null, "WayPoint");
            xmlSerializer.startTag(null, "WayPoints");
            // getWayPoint(), getWaypointsBean() and getPlacemark() must all be non-null at this
            // point. A null here ends the write through the catch, and the file is not written.
            List<RoutePlanBean.PlacemarkBean> placemarkBean = routePlanBean.getWayPoint().getWaypointsBean().getPlacemark();
            // Placemarks are written in list order, which the parser keeps when it reads them
            // back.
            for (int i = 0; i < placemarkBean.size(); i++) {
                xmlSerializer.startTag(null, "Placemark");

                xmlSerializer.startTag(null, "actionCount");
                // Written as stored, whatever number of sub-actions follows.
                xmlSerializer.text(String.valueOf(placemarkBean.get(i).getActionCount()));
                xmlSerializer.endTag(null, "actionCount");

                RoutePlanBean.actionsBean actionsbean = placemarkBean.get(i).getActionsbean();

                // A null actions bean, a null list and an empty list all produce an empty actions
                // element. The parser turns that back into an actions bean with an empty list.
                if (actionsbean != null && actionsbean.getSubAction() != null && actionsbean.getSubAction().size() > 0) {
                    xmlSerializer.startTag(null, "actions");
                    for (int j = 0; j < actionsbean.getSubAction().size(); j++) {
                        xmlSerializer.startTag(null, "subAction");
                        // Every sub-action's name is written before the Placemark's own name
                        // further down. The parser relies on this order to tell the two kinds of
                        // name element apart.
                        xmlSerializer.startTag(null, "name");
                        xmlSerializer.text(actionsbean.getSubAction().get(j).getName());
                        xmlSerializer.endTag(null, "name");
                        xmlSerializer.startTag(null, "pram");
                        xmlSerializer.text(String.valueOf(actionsbean.getSubAction().get(j).getPram()));
                        xmlSerializer.endTag(null, "pram");
                        xmlSerializer.endTag(null, "subAction");

                    }
                    if (actionsbean.getSubAction().size() == 0) {
                        xmlSerializer.startTag(null, "subAction");
                        xmlSerializer.endTag(null, "subAction");
                    }
                    xmlSerializer.endTag(null, "actions");
                } else {
                    xmlSerializer.startTag(null, "actions");
                    xmlSerializer.endTag(null, "actions");
                }

                // A missing common bean is written with the defaults 0, 60 and 3, so every written
                // Placemark has a common element. Both branches leave the common tag open for the
                // shared endTag after them.
                if (placemarkBean.get(i).getCommon() != null) {
                    xmlSerializer.startTag(null, "common");
                    xmlSerializer.startTag(null, "uiGimbalAngle");
                    xmlSerializer.text(String.valueOf(placemarkBean.get(i).getCommon().getUiGimbalAngle()));
                    xmlSerializer.endTag(null, "uiGimbalAngle");

                    xmlSerializer.startTag(null, "uiHeight");
                    xmlSerializer.text(String.valueOf(placemarkBean.get(i).getCommon().getUiHeight()));
                    xmlSerializer.endTag(null, "uiHeight");

                    xmlSerializer.startTag(null, "uiSpeed");
                    xmlSerializer.text(String.valueOf(placemarkBean.get(i).getCommon().getUiSpeed()));
                    xmlSerializer.endTag(null, "uiSpeed");
                } else {
                    xmlSerializer.startTag(null, "common");
                    xmlSerializer.startTag(null, "uiGimbalAngle");
                    xmlSerializer.text(String.valueOf(0));
                    xmlSerializer.endTag(null, "uiGimbalAngle");

                    xmlSerializer.startTag(null, "uiHeight");
                    xmlSerializer.text(String.valueOf(60));
                    xmlSerializer.endTag(null, "uiHeight");

                    xmlSerializer.startTag(null, "uiSpeed");
                    xmlSerializer.text(String.valueOf(3));
                    xmlSerializer.endTag(null, "uiSpeed");
                }
                xmlSerializer.endTag(null, "common");

                xmlSerializer.startTag(null, "coordinates");
                xmlSerializer.text(String.valueOf(placemarkBean.get(i).getCoordinates()));
                xmlSerializer.endTag(null, "coordinates");

                xmlSerializer.startTag(null, "gimbalAngle");
                xmlSerializer.text(String.valueOf(placemarkBean.get(i).getGimbalAngle()));
                xmlSerializer.endTag(null, "gimbalAngle");

                // The Placemark name is written after its actions block and therefore after every
                // sub-action name, which keeps the parser's tagStr check working.
                xmlSerializer.startTag(null, "name");
                xmlSerializer.text(String.valueOf(placemarkBean.get(i).getName()));
                xmlSerializer.endTag(null, "name");

                xmlSerializer.startTag(null, "speed");
                // Speed is capped at 18 by changing the caller's bean. After this call a speed of
                // 25 reads 18 in memory as well as in the file; 18 and below are written
                // unchanged.
                if (placemarkBean.get(i).getSpeed() >= 18) {
                    placemarkBean.get(i).setSpeed(18);
                }
                xmlSerializer.text(String.valueOf(placemarkBean.get(i).getSpeed()));
                xmlSerializer.endTag(null, "speed");

                xmlSerializer.startTag(null, "verticalUpSpeed");
                // A vertical up speed of 0 is written as 3 and a vertical down speed of 0 as 2.
                // Unlike speed, the bean keeps its 0.
                if (placemarkBean.get(i).getVerticalUpSpeed() == 0) {
                    xmlSerializer.text(String.valueOf(3));
                } else {
                    xmlSerializer.text(String.valueOf(placemarkBean.get(i).getVerticalUpSpeed()));
                }
                xmlSerializer.endTag(null, "verticalUpSpeed");

                xmlSerializer.startTag(null, "verticalDownSpeed");
                if (placemarkBean.get(i).getVerticalDownSpeed() == 0) {
                    xmlSerializer.text(String.valueOf(2));
                } else {
                    xmlSerializer.text(String.valueOf(placemarkBean.get(i).getVerticalDownSpeed()));
                }
                xmlSerializer.endTag(null, "verticalDownSpeed");

                xmlSerializer.startTag(null, "turningPoint");
                xmlSerializer.text(String.valueOf(placemarkBean.get(i).getTurningPoint()));
                xmlSerializer.endTag(null, "turningPoint");

                xmlSerializer.startTag(null, "turningPointFlag");
                xmlSerializer.text(String.valueOf(placemarkBean.get(i).getTurningPointFlag()));
                xmlSerializer.endTag(null, "turningPointFlag");

                xmlSerializer.startTag(null, "droneHeadAngle");
                xmlSerializer.text(String.valueOf(placemarkBean.get(i).getDroneHeadAngle()));
                xmlSerializer.endTag(null, "droneHeadAngle");

                xmlSerializer.endTag(null, "Placemark");
            }
            xmlSerializer.endTag(null, "WayPoints");

            // getCommonValue() must also be non-null; a null ends the write through the catch and
            // no file is written.
            xmlSerializer.startTag(null, "commonValue");

            xmlSerializer.startTag(null, "gimbalAngleV");
            xmlSerializer.text(String.valueOf(routePlanBean.getWayPoint().getCommonValue().getGimbalAngleV()));
            xmlSerializer.endTag(null, "gimbalAngleV");

            xmlSerializer.startTag(null, "heigtV");
            xmlSerializer.text(String.valueOf(routePlanBean.getWayPoint().getCommonValue().getHeigtV()));
            xmlSerializer.endTag(null, "heigtV");

            xmlSerializer.startTag(null, "speedV");
            xmlSerializer.text(String.valueOf(routePlanBean.getWayPoint().getCommonValue().getSpeedV()));
            xmlSerializer.endTag(null, "speedV");

            xmlSerializer.endTag(null, "commonValue");


            xmlSerializer.endTag(null, "WayPoint");

            xmlSerializer.endTag(null, "Plant");
            xmlSerializer.endDocument();
            // Closing before the rename puts all bytes into the .part file before it takes the
            // target's name. The try-with-resources close that follows does nothing on the already
            // closed stream.
            fileOutputStream.close();
            // The method's result is the rename's result. If the rename fails, false is returned
            // and the .part file stays on disk.
            return partFile.renameTo(new File(xmlPath));
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while writing removes the partial .part file, so a file already at
            // xmlPath stays as it was.
            partFile.delete();
        }
        return false;


    }

}
