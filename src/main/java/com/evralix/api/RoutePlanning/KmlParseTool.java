/*
 * Reads a KML mission file with an XML pull parser and fills a RoutePlanBean. The project name,
 * mission type, finish action, field direction, side overlap and field boundary go into the
 * project. Waypoint placemarks, with their coordinates and mapped actions, go into a way point
 * structure. A string startTag tracks the current section: the Document name, or the text of the
 * last description element (Waypoint, Wayline or Field), which decides how later tags are read.
 * The instance fields carry the placemark being built from its description start to its Placemark
 * end tag, so one instance should run one parse at a time.
 */
package com.evralix.api.RoutePlanning;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class KmlParseTool {

    /**
     * These hold the current waypoint's placemark and actions. They are replaced whenever a
     * description reading Waypoint starts, and read again on the ExtendedData and Placemark end
     * tags.
     */
    private RoutePlanBean.actionsBean actionsBean;
    private RoutePlanBean.subActionBean subActionBean;
    private RoutePlanBean.PlacemarkBean placemarkBean;
    private ArrayList<RoutePlanBean.subActionBean> subActionBeanList;
    public KmlParseTool(){
        super();
    }




    /**
     * Splits the element text on commas and appends the first two fields of each triple to the
     * project's oldRangeArea, dropping every third field. For "120.1,30.2,0,120.3,30.4,0", indices
     * 0, 1, 3 and 4 are kept, giving "120.1,30.2,120.3,30.4". If oldRangeArea already held text,
     * the result is appended after a comma, so several coordinates elements accumulate.
     */
    private void getCoordinates(RoutePlanBean.ProjectBean project,XmlPullParser parser)
            throws IOException, XmlPullParserException {
        // nextText leaves the parser on the end tag, so the caller's next() moves past it.
        String coordinates = parser.nextText();
        if (coordinates==null){
            return;
        }
        String[] coordinateArray = coordinates.split(",");
        for (int i = 0 ; i < coordinateArray.length; i ++){
            // The first kept field starts the string with no leading comma; later fields are
            // joined with a comma.
            if (project.getOldRangeArea() == null){
                if (i % 3 == 0 || i %3 == 1){
                    project.setOldRangeArea(coordinateArray[i]);
                }
            } else {
                if (i % 3 == 0 || i %3 == 1){
                    project.setOldRangeArea(project.getOldRangeArea() + "," + coordinateArray[i]);
                }
            }


        }
    }

    /***
     * 解析kml文件，生成RoutePlanBean
     * @param FilePath  kml文件路径
     */
	public RoutePlanBean parseKMLWithPull(String FilePath) {
        // The result holders are created up front and linked together only at the Document end
        // tag. If parsing stops earlier, this method sets none of them on the returned bean.
        RoutePlanBean routePlanBean = new RoutePlanBean();
        RoutePlanBean.ProjectBean project = new RoutePlanBean.ProjectBean();
        ArrayList<RoutePlanBean.PlacemarkBean> placemarkBeanList = new ArrayList<>();
        RoutePlanBean.WaypointsBean waypointsBeans = new RoutePlanBean.WaypointsBean();
        RoutePlanBean.WayPointBean wayPointBeans = new RoutePlanBean.WayPointBean();
        RoutePlanBean.commonValueBean commonValueBeans = new RoutePlanBean.commonValueBean();
        // Try-with-resources closes the stream on every exit. Any exception is printed, and the
        // partly built result is returned instead of thrown: this covers a missing file, an XML
        // error, or a NumberFormatException from parseInt.
        try (FileInputStream inputStream = new FileInputStream(new File(FilePath))) {

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(inputStream, "utf-8");
            int eventType = xmlPullParser.getEventType();

            String startTag = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                int type = eventType;
                // The name is taken before any nextText() call moves the parser, so it names the
                // start or end tag of this event. For text events it is null, and no branch
                // matches.
                String nodename = xmlPullParser.getName();
                switch (type) {
                    case XmlPullParser.START_TAG: {
                        // A Document start arms startTag, so only the first name element after it
                        // becomes the project name; the name branch then clears startTag.
                        if ("Document".equals(nodename)){
                            startTag = nodename;
                        }
                        else if ("name".equals(nodename) && startTag !=null && startTag.equals("Document")){//这个应该是最外侧的名字
                            project.setProjectName(xmlPullParser.nextText());
                            startTag = null;
                        }
                        else if("mis:type".equals(nodename)){
                            String type_String = xmlPullParser.nextText();
                            if (type_String.equals("Waypoint")) {
                                project.setType( 3);
                            } else if (type_String.equals("Mapping2D")) {
                                project.setType( 2);
                            } else if (type_String.equals("Mapping3D")) {
                                project.setType( 1);
                            }
                        }
                        else if ("description".equals(nodename)){
                            startTag = xmlPullParser.nextText();
                            if (startTag!=null && startTag.equals("Waypoint")){//只有确定是waypoint模式 ，才会产生子标签的信息
                                // Every Waypoint description starts a fresh placemark and action holders.
                                placemarkBean = new RoutePlanBean.PlacemarkBean();
                                subActionBeanList = new ArrayList<>();
                                actionsBean = new RoutePlanBean.actionsBean();
                                subActionBean = new RoutePlanBean.subActionBean();
                            }
                        }

                        //startTag记录当前所处的区段（Document或description的内容）
                        if (startTag!=null && startTag.equals("Waypoint")){//Waypoint模式，用来解析航点
                            if ("mis:actions".equals(nodename)){
                                // The attribute is read on the start tag; nextText() leaves the parser on the end tag.
                                String paramAttribute = xmlPullParser.getAttributeValue(null,"param");
                                String actions = xmlPullParser.nextText();
                                String param = 0+"";
                                subActionBean = new RoutePlanBean.subActionBean();
                                // Hovering, AircraftYaw and GimbalPitch take the param attribute
                                // as their parameter, which is null when the attribute is absent.
                                // ShootPhoto, StartRecording and StopRecording get "-1". Any other
                                // action text builds a sub-action but adds nothing to the list.
                                if (actions.equals("Hovering")){
                                    subActionBean.setName(EnumPointAction.Hover.getPointActionName());
                                    param = paramAttribute;
                                    subActionBean.setPram(param);
                                    subActionBeanList.add(subActionBean);
                                }else if (actions.equals("ShootPhoto")) {
                                    subActionBean.setName(EnumPointAction.TakePhoto.getPointActionName());
                                    subActionBean.setPram(-1+"");
                                    subActionBeanList.add(subActionBean);
                                } else if (actions.equals("StartRecording")) {
                                    subActionBean.setName(EnumPointAction.startRecord.getPointActionName());
                                    subActionBean.setPram(-1+"");
                                    subActionBeanList.add(subActionBean);
                                } else if (actions.equals("StopRecording")) {
                                    subActionBean.setName(EnumPointAction.EndRecord.getPointActionName());
                                    subActionBean.setPram(-1+"");
                                    subActionBeanList.add(subActionBean);
                                } else if (actions.equals("AircraftYaw")) {
                                    subActionBean.setName(EnumPointAction.Rotation.getPointActionName());
                                    param = paramAttribute;
                                    subActionBean.setPram(param);
                                    subActionBeanList.add(subActionBean);
                                } else if (actions.equals("GimbalPitch")) {
                                    subActionBean.setName(EnumPointAction.GimbalAngle.getPointActionName());
                                    param = paramAttribute;
                                    subActionBean.setPram(param);
                                    subActionBeanList.add(subActionBean);
                                }

                            } else if ("coordinates".equals(nodename)){
                                // Waypoint coordinates are stored as the raw element text, unlike
                                // Field coordinates, which getCoordinates splits and trims to two
                                // fields per point.
                                placemarkBean.setCoordinates(xmlPullParser.nextText());
                            }
                        } else if (startTag!=null && startTag.equals("Wayline")) {
                            //for waypoints
                            if ("mis:altitude".equals(nodename)){
                                // 忽略
                            }
                            else if ("mis:autoFlightSpeed".equals(nodename)) {
                                // 忽略
                            }

                            else if ("mis:actionOnFinish".equals(nodename)){
                                // Hover maps to 0, GoHome to 2 and AutoLand to 1. Other text keeps
                                // the previous value.
                                String mis_returnHome = xmlPullParser.nextText();
                                if (mis_returnHome.equals("Hover")) {
                                    project.setReturnHome( 0);
                                } else if (mis_returnHome.equals("GoHome")) {
                                    project.setReturnHome( 2);
                                } else if (mis_returnHome.equals("AutoLand")) {
                                    project.setReturnHome( 1);
                                }
                            }

                        }else if (startTag != null &&startTag.equals("Field")) {
                            //for mapping
                            if ("mis:altitude".equals(nodename)){
                                // 忽略
                            }
                            else if ("mis:direction".equals(nodename)){
                                // Integer.parseInt throws on non-integer text such as "45.5",
                                // which ends the whole parse through the outer catch; the same
                                // holds for overlapW.
                                project.setFlyAngle(Integer.parseInt(xmlPullParser.nextText()));
                            }
                            else if ("mis:overlapW".equals(nodename)) {
                                project.setSidelap(Integer.parseInt(xmlPullParser.nextText()));
                            }
                            else if ("mis:autoFlightSpeed".equals(nodename)){
                                // 忽略
                            }
                            else if ("actionOnFinish".equals(nodename)){
                                String actionOnFinish = xmlPullParser.nextText();
                                if (actionOnFinish.equals("Hover")) {
                                    project.setReturnHome( 0);
                                } else if (actionOnFinish.equals("GoHome")) {
                                    project.setReturnHome( 2);
                                } else if (actionOnFinish.equals("AutoLand")) {
                                    project.setReturnHome( 1);
                                }
                            }
                            else if ("coordinates".equals(nodename)){
                                getCoordinates(project,xmlPullParser);
                            }

                        }
                        break;
                    }
                    case XmlPullParser.END_TAG:
                    {
                        // At the end of ExtendedData, the collected action list is attached to the
                        // current placemark through its actions holder.
                        if ("ExtendedData".equals(nodename) && startTag!=null && startTag.equals("Waypoint")){
                            actionsBean.setSubAction(subActionBeanList);
                            placemarkBean.setActionsbean(actionsBean);
                        }
                        else if (startTag!=null && startTag.equals("Waypoint")){
                            // Closing the Placemark stores it and clears startTag, so later tags
                            // are ignored until another description sets a section. A placemark
                            // whose description was not Waypoint is never added.
                            if ("Placemark".equals(nodename) ) {
                                placemarkBeanList.add(placemarkBean);
                                startTag=null;
                            }
                        }
                        else if ("Document".equals(nodename)){ // 一般最外侧结束了就相当于数据读取完毕了啦，所以在这个地方进行赋值
                            commonValueBeans.setHeigtV((float)(60.0f));//高度默认设置为60米
                            // The gimbal angle is fixed at -90 whatever the file contains.
                            commonValueBeans.setGimbalAngleV(-90);
                            wayPointBeans.setCommonValue(commonValueBeans);
                            waypointsBeans.setPlacemark(placemarkBeanList);
                            wayPointBeans.setWaypointsBean(waypointsBeans);
                            routePlanBean.setWayPoint(wayPointBeans);
                            routePlanBean.setProject(project);
                        }

                        break;
                    }
                }
                // next() moves on from the current event. When a branch used nextText(), this step
                // skips that element's end tag, so END_TAG handling never sees an element whose
                // text was read.
                eventType = xmlPullParser.next();
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return routePlanBean;
    }







}
