/*
 * Holds one route plan as a tree of serializable beans. The outer bean owns project settings, task
 * progress and a waypoint bean. The waypoint bean holds shared values and a list of placemarks,
 * and each placemark carries coordinates, per-point motion settings and an optional list of
 * sub-actions. Nested objects are created at construction time with defaults, except a placemark's
 * common and actions references, which start null. Beans order themselves by project path, and the
 * XStream alias names the root element.
 */
package com.evralix.api.RoutePlanning;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 航线规划bean
 */
@XStreamAlias("Plant")
public class RoutePlanBean implements Comparable<RoutePlanBean>, Serializable{
	/**
	 * XStream by default writes field names as element names, so renaming Project, Task or
	 * WayPoint changes the serialized form.
	 */
	private ProjectBean Project = new ProjectBean();
	private TaskBean Task = new TaskBean();
	
	private WayPointBean WayPoint = new WayPointBean();
	/**
	 * Selection flag kept beside the plan data; it starts false and, as a non-transient field, is
	 * serialized with the rest.
	 */
	private boolean isSelected;

	public ProjectBean getProject() {
		return Project;
	}

	public void setProject(ProjectBean project) {
		Project = project;
	}

	public TaskBean getTask() {
		return Task;
	}

	public void setTask(TaskBean task) {
		Task = task;
	}

	public WayPointBean getWayPoint() {
		return WayPoint;
	}

	public void setWayPoint(WayPointBean wayPoint) {
		WayPoint = wayPoint;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	@Override
	public int compareTo(RoutePlanBean another) {
		// Compares the other bean's path to this one's, which is the reverse of natural order, so
		// sorting gives descending paths: "a" and "b" sort as "b", "a". It reads
		// another.Project.Path directly, so a null project or path on the other bean throws
		// NullPointerException; the path itself defaults to an empty string.
		return another.Project.Path.compareTo(getProject().getPath());	
	}

	/**
	 * Flight project settings; most int fields are codes or flags whose meanings are given in the
	 * field comments, and no setter here checks their range.
	 */
	public static class ProjectBean implements Serializable{
		private String Path = "";//航线路径
		private String ProjectName = "";//项目名称
		private int Type = 3;//类型
		private int Figure = 1;//飞行航线采用的图形
		private int Camera = 1;//启用拍照
		private int Video = 0;//启用拍视频
		/**
		 * Initialized to 0 here, but field initializers run before the constructor body, which
		 * sets it to 2, so every new ProjectBean reports 2.
		 */
		private int Version = 0;
		private int EV = 19;//曝光
		private int ISO = 0;//感光度
		private float AirDistance = 0 ;//航带间距
		private int Overlap = 75;//航向重叠率
		private int Sidelap = 60;//旁向重叠率
		private int AirNums = 0;//架次
		private int AirStrips = 0;//航带数
		private int ReturnHome = 1;//是否结束返航:1
		private int EndOrder = 2;//执行完航点后的动作:1:悬停等待，2：返回航机起点，3：平飞
		private String OldRangeArea = "";//上一次区域范围，用于与新区域范围对比，查看选区是否改变
		private int extendDistance;//航线延伸距离
		private String outlineHeights = "";//航线延伸高度,逗号间隔
		private float RefHeight;//航线相对地面基准高度
		private float flySpeed;//自动规划下的航线飞行速度
		private int FlyAngle;//飞行角度（逆时针）
		private int OldArea;//上一次的面积， 用于与新区域范围对比，查看选区是否改变
		private int StartDirection;//起始方向 1为正向，-1为反向。
		private float SideDistance;//航线侧向间距
		private int addPointType;//多选项，跨越选点类型,
							//0：按照障碍物类型选择（跟旋翼高度结合）
							//1:按照动态航高选择（跟起飞高度结合）
		private int CameraZoom;//相机的连续变焦比
		private float takeOffHeight;//起飞高度
		private int timerAction;//定时拍照（1,2,3,0）
		private int timerValue;//定时拍照参数
		private int altitudeMode;//高度模式，1为绝对，2为相对
		private int returnHeight;//返航点高度
		private int turnType;//转弯模式:1为空格，2为圆弧 0:协调转弯
		private int returnSpeed;//返航速度
		private String originFileName;//原始文件名
		
		public float getRefHeight() {
			return RefHeight;
		}
		public void setRefHeight(float refHeight) {
			RefHeight = refHeight;
		}
		public int getVersion() {
			return Version;
		}
		public void setVersion(int version) {
			Version = version;
		}
		public void setAirDistance(float airDistance) {
			AirDistance = airDistance;
		}
		public float getSideDistance() {
			return SideDistance;
		}
		public void setSideDistance(float sideDistance) {
			SideDistance = sideDistance;
		}
		public int getAddPointType() {
			return addPointType;
		}
		public int getCameraZoom() {
			return CameraZoom;
		}
		public void setCameraZoom(int cameraZoom) {
			CameraZoom = cameraZoom;
		}
		public void setAddPointType(int addPointType) {
			this.addPointType = addPointType;
		}
		public float getTakeOffHeight() {
			return takeOffHeight;
		}
		public void setTakeOffHeight(float takeOffHeight) {
			this.takeOffHeight = takeOffHeight;
		}
		public float getFlySpeed() {
			return flySpeed;
		}
		public void setFlySpeed(float flySpeed) {
			this.flySpeed = flySpeed;
		}
		/**
		 * Re-assigns defaults after the field initializers: most repeat them, Version moves from 0
		 * to 2, and returnHeight, returnSpeed, takeOffHeight, turnType and originFileName get 20,
		 * 5, 20, 1 and an empty string, which they have no initializer for.
		 */
		public ProjectBean() {
			this.OldRangeArea = "";
			this.Path = "";
			this.ProjectName = "";
			this.outlineHeights = "";
			ReturnHome = 1;
			Version = 2;
			returnHeight = 20;
			returnSpeed = 5;
			takeOffHeight = 20;
			turnType = 1;
			originFileName = "";
		}
		public String getPath() {
			return Path;
		}
		public void setPath(String path) {
			Path = path;
		}
		public String getProjectName() {
			return ProjectName;
		}
		public void setProjectName(String projectName) {
			ProjectName = projectName;
		}
		public int getType() {
			return Type;
		}
		public void setType(int type) {
			Type = type;
		}
		public int getFigure() {
			return Figure;
		}
		public void setFigure(int figure) {
			Figure = figure;
		}
		public int getCamera() {
			return Camera;
		}
		public void setCamera(int camera) {
			Camera = camera;
		}
		public int getVideo() {
			return Video;
		}
		public void setVideo(int video) {
			Video = video;
		}
		public int getEV() {
			return EV;
		}
		public void setEV(int eV) {
			EV = eV;
		}
		public int getISO() {
			return ISO;
		}
		public void setISO(int iSO) {
			ISO = iSO;
		}
		public int getOverlap() {
			return Overlap;
		}
		public void setOverlap(int overlap) {
			Overlap = overlap;
		}
		public int getSidelap() {
			return Sidelap;
		}
		public void setSidelap(int sidelap) {
			Sidelap = sidelap;
		}
		public int getAirNums() {
			return AirNums;
		}
		public void setAirNums(int airNums) {
			AirNums = airNums;
		}
		public int getAirStrips() {
			return AirStrips;
		}
		public void setAirStrips(int airStrips) {
			AirStrips = airStrips;
		}
		public float getAirDistance() {
			return AirDistance;
		}
		/**
		 * Two setAirDistance overloads exist; an int argument selects this one, which widens the
		 * value to float, so 12 is stored as 12.0 just as the float version would store it.
		 */
		public void setAirDistance(int airDistance) {
			AirDistance = airDistance;
		}
		public int getReturnHome() {
			return ReturnHome;
		}
		public void setReturnHome(int returnHome) {
			ReturnHome = returnHome;
		}
		public int getEndOrder() {
			return EndOrder;
		}
		public void setEndOrder(int endOrder) {
			EndOrder = endOrder;
		}
		public String getOldRangeArea() {
			return OldRangeArea;
		}
		public void setOldRangeArea(String oldRangeArea) {
			OldRangeArea = oldRangeArea;
		}
		public int getExtendDistance() {
			return extendDistance;
		}
		public void setExtendDistance(int extendDistance) {
			this.extendDistance = extendDistance;
		}
		public String getOutlineHeights() {
			return outlineHeights;
		}
		public void setOutlineHeights(String outlineHeights) {
			this.outlineHeights = outlineHeights;
		}
		public int getFlyAngle() {
			return FlyAngle;
		}
		public void setFlyAngle(int flyAngle) {
			FlyAngle = flyAngle;
		}
		public int getOldArea() {
			return OldArea;
		}
		public void setOldArea(int oldArea) {
			OldArea = oldArea;
		}
		public int getStartDirection() {
			return StartDirection;
		}
		public void setStartDirection(int startDirection) {
			StartDirection = startDirection;
		}
		public int getTimerAction() {
			return timerAction;
		}
		public void setTimerAction(int timerAction) {
			this.timerAction = timerAction;
		}
		public int getTimerValue() {
			return timerValue;
		}
		public void setTimerValue(int timerValue) {
			this.timerValue = timerValue;
		}
		public int getAltitudeMode() {
			return altitudeMode;
		}
		public void setAltitudeMode(int altitudeMode) {
			this.altitudeMode = altitudeMode;
		}
		public int getReturnHeight() {
			return returnHeight;
		}
		public void setReturnHeight(int returnHeight) {
			this.returnHeight = returnHeight;
		}
		public int getTurnType() {
			return turnType;
		}
		public void setTurnType(int turnType) {
			this.turnType = turnType;
		}
		public int getReturnSpeed() {
			return returnSpeed;
		}
		public void setReturnSpeed(int returnSpeed) {
			this.returnSpeed = returnSpeed;
		}
		public String getOriginFileName() {
			return originFileName;
		}
		public void setOriginFileName(String originFileName) {
			this.originFileName = originFileName;
		}
		
	}

	/**
	 * Task progress values; WorkCondition defaults to 1 and the rest to zero.
	 */
	public static class TaskBean implements Serializable{
		private int WorkCondition = 1;// 0不能飞 1可以飞 2异常
		private int PlanNum = 0;// 计划任务数
		private int PlanTime = 0;// 计划时间
		private double PlanPct = 0;// 完成百分比
		private int taskFinishTime;
		public int getWorkCondition() {
			return WorkCondition;
		}
		public void setWorkCondition(int work) {
			WorkCondition = work;
		}
		public int getPlanNum() {
			return PlanNum;
		}
		public void setPlanNum(int num) {
			PlanNum = num;
		}
		public int getPlanTime() {
			return PlanTime;
		}
		public void setPlanTime(int time) {
			PlanTime = time;
		}
		public double getPlanPct() {
			return PlanPct;
		}
		public void setPlanPct(double pct) {
			PlanPct = pct;
		}
		public int getTaskFinishTime() {
			return taskFinishTime;
		}
		public void setTaskFinishTime(int taskFinishTime) {
			this.taskFinishTime = taskFinishTime;
		}
		
	}

	/**
	 * The list accessors are named getWaypointsBean and setWaypointsBean while the field is
	 * WayPoints, so tools that read property names see waypointsBean, but field-based serializers
	 * such as XStream see WayPoints.
	 */
	public static class WayPointBean implements Serializable{
		private commonValueBean commonValue = new commonValueBean();
		private WaypointsBean WayPoints = new WaypointsBean();
		
		public commonValueBean getCommonValue() {
			return commonValue;
		}
		public void setCommonValue(commonValueBean commonValue) {
			this.commonValue = commonValue;
		}
		public WaypointsBean getWaypointsBean() {
			return WayPoints;
		}
		public void setWaypointsBean(WaypointsBean w) {
			this.WayPoints = w;
		}
		
	}

	/**
	 * 公共数值（航点航线上的公共的数值）
	 */
	public static class commonValueBean implements Serializable{
		private float heigtV;//高度
		private int speedV;//速度
		private int gimbalAngleV;//云台俯仰角
		private int hoverV;//悬停模式下的悬停时间
		
		public int getHoverV() {
			return hoverV;
		}
		public void setHoverV(int hoverV) {
			this.hoverV = hoverV;
		}
		public float getHeigtV() {
			return heigtV;
		}
		public void setHeigtV(float heigtV) {
			this.heigtV = heigtV;
		}
		public int getSpeedV() {
			return speedV;
		}
		public void setSpeedV(int speedV) {
			this.speedV = speedV;
		}
		public int getGimbalAngleV() {
			return gimbalAngleV;
		}
		public void setGimbalAngleV(int gimbalAngleV) {
			this.gimbalAngleV = gimbalAngleV;
		}
	}
	/**
	 * 航点
	 */
	public static class PlacemarkBean implements Serializable{
		private int name;//航点序列号
		private int speed;//航点速度
		private float gimbalAngle;//云台俯仰角
		private int turningPoint;//是否是折点
		private int turningPointFlag;//转弯点模式标志
		private int verticalUpSpeed;//上升速度
		private int verticalDownSpeed;//下降速度
		private float droneHeadAngle;//飞机机头角度
		private int wpType;
		/**
		 * Both stay null in every constructor; getActionCount checks actions for null before
		 * counting.
		 */
		private commonBean common;
		/**
		 * The constructors build it by joining x, y and z with commas, e.g. "1.5", "2.5", "30"
		 * gives "1.5,2.5,30"; the parts are stored as given, without parsing.
		 */
		private String coordinates;//坐标，逗号隔开
		private actionsBean actions;//航点动作
		/**
		 * Cached value that getActionCount overwrites on every call, so a value from
		 * setActionCount lasts only until the next read.
		 */
		private int actionCount;
		/**
		 * Leaves every field at its Java default: numbers zero, and coordinates, common and
		 * actions null.
		 */
		public PlacemarkBean() {
		}

		/**
		 * 
		 * @param name 航点ID
		 * @param x 经度
		 * @param y 纬度
		 * @param z 高度
		 */
		@Deprecated
		public PlacemarkBean(int name, String x, String y, String z) {
			// Fixes speed at 5 and the gimbal angle at 30; turningPoint and the vertical speeds
			// stay 0.
			this.name = name;
			coordinates = x+","+y+","+z;
			speed = 5;
			gimbalAngle = 30;
		}
		
		/**
		 * Stores speed and gimbal angle as given; the int angle widens to the float field, and
		 * turningPoint and the vertical speeds stay 0.
		 */
		public PlacemarkBean(int name, String x, String y, String z, int gimbalAngle, int speed) {
			this.name = name;
			coordinates = x+","+y+","+z;
			this.speed = speed;
			this.gimbalAngle = gimbalAngle;
		}
		public PlacemarkBean(int name, String x, String y, String z, int gimbalAngle, double speed, int turningPoint, int upSpeed, int downSpeed) {
			this.name = name;
			coordinates = x+","+y+","+z;
			// The cast truncates toward zero, so a speed of 4.9 is stored as 4 and -1.5 as -1.
			this.speed = (int)speed;
			this.gimbalAngle = gimbalAngle;
			// Any positive input becomes 1 and zero or negative becomes 0, e.g. 3 gives 1 and -2
			// gives 0; setTurningPoint, by contrast, stores any value unchanged.
			if (turningPoint > 0) {
				this.turningPoint = 1;
			}else{
				this.turningPoint = 0;
			}
			this.verticalUpSpeed = upSpeed;
			this.verticalDownSpeed = downSpeed;
		}
		
		/**
		 * Same as the previous constructor, but takes a float gimbal angle and also stores the
		 * heading and the waypoint type.
		 */
		public PlacemarkBean(int name, String x, String y, String z,float gimbalAngle, double speed, int turningPoint, int upSpeed, int downSpeed
				, float heading, int wpType) {
			this.name = name;
			coordinates = x+","+y+","+z;
			this.speed = (int)speed;
			this.gimbalAngle = gimbalAngle;
			if (turningPoint > 0) {
				this.turningPoint = 1;
			}else{
				this.turningPoint = 0;
			}
			this.verticalUpSpeed = upSpeed;
			this.verticalDownSpeed = downSpeed;
			this.droneHeadAngle = heading;
			this.wpType = wpType;
		}
		
		/**
		 * Recounts from actions.subAction on each call and caches it: three sub-actions give 3,
		 * while a null actions bean or a null list gives 0. It reads the subAction field directly
		 * rather than through getSubAction.
		 */
		public int getActionCount() {
			if (actions != null && actions.subAction != null) {
				this.actionCount = actions.subAction.size();
			}else{
				this.actionCount = 0;
			}
			return actionCount;
		}
		public int getTurningPoint() {
			return turningPoint;
		}
		public void setTurningPoint(int turningPoint) {
			this.turningPoint = turningPoint;
		}
		
		public int getTurningPointFlag() {
			return turningPointFlag;
		}

		public void setTurningPointFlag(int turningPointFlag) {
			this.turningPointFlag = turningPointFlag;
		}

		public void setActionCount(int actionCount) {
			this.actionCount = actionCount;
		}
		
		public int getSpeed() {
			return speed;
		}

		public void setSpeed(int speed) {
			this.speed = speed;
		}

		public float getGimbalAngle() {
			return gimbalAngle;
		}

		public void setGimbalAngle(float gimbalAngle) {
			this.gimbalAngle = gimbalAngle;
		}

		public String getCoordinates() {
			return coordinates;
		}
		public void setCoordinates(String coordinates) {
			this.coordinates = coordinates;
		}
		
		public int getName() {
			return name;
		}
		public void setName(int name) {
			this.name = name;
		}
		/**
		 * Accessors are named getActionsbean and setActionsbean while the field is actions, so
		 * property-name and field-name views differ.
		 */
		public actionsBean getActionsbean() {
			return actions;
		}
		public void setActionsbean(actionsBean actionsBean) {
			this.actions = actionsBean;
		}

		public commonBean getCommon() {
			return common;
		}
		
		public void setCommon(commonBean common) {
			this.common = common;
		}
		public int getVerticalUpSpeed() {
			return verticalUpSpeed;
		}
		public void setVerticalUpSpeed(int verticalUpSpeed) {
			this.verticalUpSpeed = verticalUpSpeed;
		}
		public int getVerticalDownSpeed() {
			return verticalDownSpeed;
		}
		public void setVerticalDownSpeed(int verticalDownSpeed) {
			this.verticalDownSpeed = verticalDownSpeed;
		}

		public float getDroneHeadAngle() {
			return droneHeadAngle;
		}
		public void setDroneHeadAngle(float droneHeadAngle) {
			this.droneHeadAngle = droneHeadAngle;
		}

		public int getWpType() {
			return wpType;
		}

		public void setWpType(int wpType) {
			this.wpType = wpType;
		}
	}

	public static class WaypointsBean implements Serializable{
		/**
		 * Starts as an empty ArrayList; setPlacemark stores the caller's list reference itself, so
		 * later changes to that list show up here.
		 */
		private List<PlacemarkBean> Placemark = new ArrayList<RoutePlanBean.PlacemarkBean>();

		public List<PlacemarkBean> getPlacemark() {
			return Placemark;
		}

		public void setPlacemark(List<PlacemarkBean> placemark) {
			Placemark = placemark;
		}
		
	}
	
	public static class subActionBean implements Serializable{
		/**
		 * Public, but also reachable through the getter and setter; both constructors fill it from
		 * EnumPointAction.getPointActionName.
		 */
		public String name;
		
		/**
		 * Action parameter as text; RoutePlanUtil passes numbers converted to strings or an empty
		 * string.
		 */
		private String pram;
		private boolean isDragMode;//在滚珠群组中，是否已经设置了动作
		
		public subActionBean(EnumPointAction action,String pram) {
			name = action.getPointActionName();
			this.pram = pram;
		}
		/**
		 * Defaults to a take-photo action with parameter "1".
		 */
		public subActionBean() {
			name = EnumPointAction.TakePhoto.getPointActionName();
			this.pram = "1";
		}
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getPram() {
			return pram;
		}
		public void setPram(String pram) {
			this.pram = pram;
		}
		public boolean isDragMode() {
			return isDragMode;
		}
		public void setDragMode(boolean isDragMode) {
			this.isDragMode = isDragMode;
		}
		
	}

	/**
	 * 航点动作
	 */
	public static class actionsBean implements Serializable{
		/**
		 * Starts as an empty ArrayList, so callers can add sub-actions straight away unless
		 * setSubAction stores null.
		 */
		private List<subActionBean> subAction = new ArrayList<>();

		public List<subActionBean> getSubAction() {
			return subAction;
		}

		public void setSubAction(List<subActionBean> subAction) {
			this.subAction = subAction;
		}
	}
	
	/**
	 * Integer UI values attached per placemark; a PlacemarkBean's getCommon returns null until one
	 * is set.
	 */
	public static class commonBean implements Serializable{
		private int uiHeight;
		private int uiSpeed;
		private int uiGimbalAngle;
		public int getUiHeight() {
			return uiHeight;
		}
		public void setUiHeight(int uiHeight) {
			this.uiHeight = uiHeight;
		}
		public int getUiSpeed() {
			return uiSpeed;
		}
		public void setUiSpeed(int uiSpeed) {
			this.uiSpeed = uiSpeed;
		}
		public int getUiGimbalAngle() {
			return uiGimbalAngle;
		}
		public void setUiGimbalAngle(int uiGimbalAngle) {
			this.uiGimbalAngle = uiGimbalAngle;
		}
		
		
	}
}
