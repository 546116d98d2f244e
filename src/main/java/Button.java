/**
 * Represents one on-screen button as a rectangle with an id, a visibility flag, a hold flag, a
 * pressed or normal status and a release cooldown, all package fields shared with the rest of the
 * game. Each frame drawButton counts the cooldown down and queues the image chosen by id through
 * Tools.addImage. A press marks the button pressed. A release, once the cooldown has run out,
 * restores the normal status, sets UI.buttonIsReleased and dispatches on id to state changes, page
 * moves, sound or shop calls, then records the id in releasedIndex. getButtonId is the hit test
 * that maps a touch point to the id of a visible button.
 */
public final class Button
{
    //定义坐标,宽和高
    short x,y,w,h;
    //定义缩放比例
    int scaleX,scaleY;
    /**
     * Rotation data passed to Tools.addImage only for ids 28, 29 and 30; init resets it to null.
     */
    int[] degrees;
    //定义id
    short id;
    //定义按钮的是否可见状态
    boolean visible = true;
    //按钮是否锁定(锁定时不响应事件)
    boolean isHold = false;
    //定义当前按钮的状态
    byte status;
    //按钮变化的帧间隔时间
    int delay;
    /**
     * Reload value for delay: releasedEvent copies it into delay, and drawButton lowers delay by
     * one per frame, so a release is accepted again only after delayMax drawn frames.
     */
    int delayMax;

    //定义按钮状态
    public static final byte BST_NORMAL = 0x00;
    /**
     * pressedEvent sets the pressed status and releasedEvent sets it back to normal.
     */
    public static final byte BST_PRESSED = 0x01;
    public static final byte BST_FREEZE = 0x02;


    //初始化按钮id,坐标,宽,高和点击间隔
    void init(final int id,final int x,final int y,final int w,final int h,int delay)
    {
        // Values are narrowed to short, so anything outside -32768..32767 wraps.
        this.id = (short) id;
        this.x = (short) x;
        this.y = (short) y;
        this.w = (short) w;
        this.h = (short) h;
        status = BST_NORMAL;
        // Only the reload value is set here; a cooldown already counting in delay carries over.
        this.delayMax = delay;
        scaleY = scaleX = 1;
        degrees = null;
    }

    //初始化系统按钮
    void initSystemButton(short[][] sysBnData)
    {
        System.out.println("Button.initSystemButton");
        // Row i supplies x, y, width and height, and i becomes the button id, with no cooldown.
        // Engine.sysBn must hold a non-null Button for every row, which removeSystemButton
        // provides.
        for(int i=0;i<sysBnData.length;i++)
            Engine.sysBn[i].init(i, sysBnData[i][0], sysBnData[i][1], sysBnData[i][2], sysBnData[i][3], 0);
    }

    //清除系统按钮
    static void removeSystemButton()
    {
        // Fresh buttons keep Java defaults (id 0, zero scale and delays, visible) until init is
        // called on them.
        for(int i =0;i<Engine.sysBn.length;i++)
            Engine.sysBn[i] = new Button();
    }

    //设置按钮放大/缩小的比例
    private int getScale()
    //按钮状态切换
    {
        // Both branches return 1, so a press leaves scaleX and scaleY at 1.
        switch(status)
        {
            case BST_PRESSED:
                return 1;
            default:
                return 1;
        }
    }

    /**
     * 绘制按钮
     *@param lev为需要绘制到的层级
     */
    void drawButton(final int lev)
    {
        // The cooldown is lowered before the visibility check, so hidden buttons still count down.
        if (delay > 0)
            delay --;
        if(!visible)
            return;
        //按钮放大/缩小
        if (status == BST_PRESSED)
            scaleX = scaleY = getScale();
        // Several ids share one image. Ids with no case draw nothing but still respond to release.
        switch (id)
        {
            //系统按钮
            case 0:
            case 12:
            case 20:
            case 23:
            case 32:
                Tools.addImage(7,10, 10,10,(byte) 0,(byte) 0,lev);
                break;

            // 开始游戏按钮
            case 1:
                // Only some buttons are shifted by Map.setOffX and Map.setOffY; the others use
                // fixed positions.
                Tools.addImage(6,4 ,198+Map.setOffX,335+Map.setOffY,0,scaleX, scaleY,(byte) 4,(byte) 0,lev,null);
                break;
            case 2:
            case 13:
            case 18:
                Tools.addImage(7,11,630,10,(byte) 6,(byte) 0,lev);
                break;
             //继续游戏
            case 7:
                Tools.addImage(6,9,35+Map.setOffX,330+Map.setOffY,0,scaleX, scaleY,(byte) 4,(byte) 0,lev,null);
                break;
            //退出游戏
            case 15:
                Tools.addImage(6,5 ,391+Map.setOffX,335+Map.setOffY,0,scaleX,scaleY,(byte) 4,(byte) 0,lev,null);
                break;
            //左箭头
            case 16:
                // The left arrow appears only above the first page. The right arrow (case 17)
                // appears only below the last: with dragWindow[7] = 3, it shows for windowIndex 0
                // and 1.
                if(Window.windowIndex>0)
                    Tools.addImage(7,16, 190, 180, 0,scaleX,scaleY,(byte) 4, (byte) 1, lev,null);
                break;
            //右箭头
            case 17:
                if(Window.windowIndex<Window.dragWindow[7]-1)
                    Tools.addImage(7,16,450,180,0,scaleX,scaleY,(byte) 4,(byte) 0,lev,null);
                break;
            // 继续游戏菜单下拉按钮(半透明)
            case 28:
                Tools.addImage(0,26 ,455, 295, 0,scaleX,scaleY,(byte) 4,(byte) 0,lev,degrees);
                break;
            // 系统加速
            case 29:
                // The image index moves with Rank.gameSpeed, so each speed has its own image.
                Tools.addImage(0,28 + Rank.gameSpeed ,375, 295, 0,scaleX,scaleY,(byte) 4,(byte) 0,lev,degrees);
                break;
            // 游戏暂停按钮
            case 30:
                Tools.addImage(0,Rank.isPause() ? 28 : 27,415,295,0,scaleX,scaleY,(byte) 4,(byte) 0,lev,degrees);
                break;
            case 33:
                Tools.addImage(6,1 ,612+Map.setOffX,27+Map.setOffY,0,scaleX, scaleY,(byte) 4,(byte) 0,lev,null);
                break;
            // 音效开
            case 34:
                // While pressed, one argument changes from 0 to 29, so the held state draws
                // differently.
                Tools.addImage(6,7,20,320, 0,(status == BST_PRESSED)? 29 : 0,51,29,(byte) 0,(byte) 0,lev);
                break;
            // 音效关
            case 35:
                Tools.addImage(6,7,569,320,51,(status == BST_PRESSED)? 29 : 0,51,29,(byte) 0,(byte) 0,lev);
                break;
            //退出确认
            case 36:
                Tools.addImage(6,3,20+Map.setOffX,20+Map.setOffY,0,scaleX, scaleY,(byte) 4,(byte) 0,lev,null);
                break;
            //更多游戏下载
            case 55:
                Tools.addImage(6,10 ,640+Map.setOffX,360+Map.setOffY,0,scaleX, scaleY,(byte) 8,(byte) 0,lev,null);
                break;
            default:
                break;
        }

    }

    /**
     * 按下按钮的时触发事件
     */
    void pressedEvent()
    {
        // Invisible or held buttons ignore presses; every visible, unheld id becomes pressed.
        if(!visible||isHold)
            return;
        switch(id)
        {
            default:
                status = BST_PRESSED;
                break;
        }
    }

    /**
     * 拖拽按钮触发事件
     */
    void draggedEvent()
    {
        // Apart from the guard, no id reacts to dragging.
        if(!visible||isHold)
            return;
        switch (id)
        {
            default:
                break;
        }
    }
    /**
     * Id of the last release that got past the cooldown and visibility checks, kept across all
     * buttons.
     */
    static short  releasedIndex=-1;
    /**
     * 点击按钮触发事件
     */
    void releasedEvent()  throws Exception
    {
        // The cooldown is reloaded before the visibility check, so a release on a hidden or held
        // button still restarts it.
        if(delay >0)
            return;
        delay = delayMax;
        if(!visible||isHold)
            return;
        status = BST_NORMAL;
        // Cleared again in the default case, so only ids with a handler leave this flag set.
        UI.buttonIsReleased=true;

     System.out.println("Button releasedEvent 松开事件 id:"+ id);
        switch(id)
        {
            case 0:
                Engine.tonextST((byte) 10);
                break;
            case 1:
                Engine.tonextST((byte) 3);
                break;
            case 2:
                Engine.tonextST((byte) 13);
                break;
            case 3://向左
            case 10:
                // dragWindow[7] is added before the modulo to keep the result non-negative: with 3
                // pages, index 0 goes to (0-1+3)%3 = 2.
                UI.nextIndex = (UI.nextIndex-1+ UI.dragWindow[7])% UI.dragWindow[7];
                break;
            case 4://向右
            case 11:
                // Wraps forward: with 3 pages, index 2 goes to 0.
                Window.nextIndex = (Window.nextIndex +1)% UI.dragWindow[7];
                break;
            case 5:
            case 38:
            case 39:
            case 40:
                // Ids 5, 38, 39 and 40 pick season 0 to 3. The transition happens only when
                // seasonLock for that season is true; otherwise a message is shown.
                switch(id)
                {
                    case 5:
                        Engine.gameSeason = 0;
                        break;
                    case 38:
                        Engine.gameSeason = 1;
                        break;
                    case 39:
                        Engine.gameSeason = 2;
                        break;
                    case 40:
                        Engine.gameSeason = 3;
                        break;
                    default:
                        break;
                }
                if(!Engine.seasonLock[Engine.gameSeason])
                {
                    GCanvas.setInfo( new String[]{ "前一大关卡未完成"});
                }else
                {
                    Engine.tonextST((byte) 11);
                }
                break;
            case 6:
            case 14:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
                // Ids 6 and 41 to 48 pick window index 0 to 8. Id 14 falls to default and keeps
                // the current UI.windowIndex.
                switch(id)
                {
                    case 6:
                        UI.windowIndex = 0;
                        break;
                    case 41:
                        UI.windowIndex = 1;
                        break;
                    case 42:
                        UI.windowIndex = 2;
                        break;
                    case 43:
                        UI.windowIndex = 3;
                        break;
                    case 44:
                        UI.windowIndex = 4;
                        break;
                    case 45:
                        UI.windowIndex = 5;
                        break;
                    case 46:
                        UI.windowIndex = 6;
                        break;
                    case 47:
                        UI.windowIndex = 7;
                        break;
                    case 48:
                        UI.windowIndex = 8;
                        break;

                    default:
                        break;
                }
                // The rank number comes from season and window index and indexes Rank.rankLock, so
                // it must stay inside that array.
                Engine.gameRank = Engine.getGameRank(Engine.gameSeason, UI.windowIndex);
                System.out.println("Engine.gameRank:" + Engine.gameRank);
                if(!Rank.rankLock[Engine.gameRank])
                {
                    GCanvas.setInfo( new String[]{ "前一小关卡未完成"});
                }else
                {
                    Engine.tonextST((byte) 20);
                }
                break;
            case 7:
                Engine.tonextST((byte) 1);
                break;
            case 8:
                Sound.reverseMusic();
                break;
            case 9:
            case 21:
                Engine.tonextST((byte) 4);
                break;
            case 12:
                Engine.tonextST((byte) 22);
                break;
            case 13:
                Engine.tonextST((byte) 23);
                break;
            case 15:
                Engine.tonextST((byte) 30);
                break;
            case 16://向左
            case 24:
                // Unlike ids 3 and 10, these clamp instead of wrapping: index 0 stays 0 here, and
                // in case 17 index 2 of 3 pages stays 2.
                Window.nextIndex = Math.max(0, Window.nextIndex - 1);
                break;
            case 17://向右
            case 25:
                Window.nextIndex = Math.min(Window.dragWindow[7] - 1, Window.nextIndex + 1);
                System.out.println("Window.nextIndex:" + Window.nextIndex);
                break;
            case 18:
                Engine.tonextST((byte) 23);
                break;
            case 19:
                // A release that ends a drag does not select a level.
                if(Window.isDraggedEvent)
                    break;
                Engine.gameRank = Engine.getGameRank(Engine.gameSeason, Window.windowIndex);
                System.out.println("Engine.gameSeason:" + Engine.gameSeason + "   Window.windowIndex:" + Window.windowIndex);
                System.out.println(" Engine.gameRank :" + Engine.gameRank);
                if(!Rank.rankLock[Engine.gameRank])
                {
                    GCanvas.setInfo( new String[]{ "星星数量未满足"});
                }else
                {
                    Engine.tonextST((byte) 31);
                }
                break;
            case 20:
                Engine.tonextST((byte) 33);
                break;
            case 22:
                Engine.tonextST((byte) 5);
                break;
            case 23:
                Engine.tonextST((byte) 6);
                break;
            case 28: //三线菜单
                Rank.initMidMenu();
                break;
            case 29: //系统加速
                // delay was just set to delayMax, so this block runs only for buttons with
                // delayMax 0 and then enforces a 4-frame cooldown. The speed steps 1 to 2 and 2
                // back to 1.
                if(delay == 0)
                {
                    Rank.gameSpeed = Rank.gameSpeed ==2 ?  1 : ++Rank.gameSpeed;
                    delay = 4;
                }
                break;
            case 30: // 游戏暂停
                // Toggles the pause state.
                if(Rank.isPause())
                    Rank.relievePause();
                else
                    Rank.setPause();
                break;
            case 31:
            case 37:
                Rank.initShop();
                break;
            case 32:
                Engine.tonextST((byte) 7);
                break;
            case 33:
                GCanvas.initMenuStep();
                break;
            case 34:
                System.out.println("播放开始音乐");
                // Ids 34 and 35 both start music 0 and return to the menu; id 35 first clears the
                // music and sound flags.
                Sound.playmusic(0,-1);
                UI.initMenuButton();
                GCanvas.setST(GCanvas.ST_MENU,1);
                break;
            case 35:
                Sound.openMusic = false;
                Sound.openSound = false;
                Sound.playmusic(0,-1);
                UI.initMenuButton();
                GCanvas.setST(GCanvas.ST_MENU,1);
                break;
            case 36:
                GCanvas.initQuitButton();
                break;
            case 49:
                Engine.tonextST((byte) 2);
                break;
            case 50:

                // Downloads the entry selected by GCanvas.index, whereas id 55 calls the
                // no-argument download.
                GMIDlet.instance.download(GCanvas.index);
                break;
            case 51:
                GCanvas.moreTimeIndex = 0;
                // Steps back with wrap-around: index 0 becomes the last entry of moreGameName. The
                // timer index is reset so the new entry starts fresh.
                GCanvas.index = GCanvas.index ==0 ? GCanvas.moreGameName.length- 1: GCanvas.index-1;
                break;
            case 52:
                GCanvas.moreTimeIndex = 0;
                // Steps forward with wrap-around: the last entry goes back to 0.
                GCanvas.index = GCanvas.index == GCanvas.moreGameName.length-1 ? 0: GCanvas.index+1;
                break;
            case 53:
                GMIDlet.quitApp();
                break;
            case 54:
                UI.initMenuButton();
                GCanvas.setST(GCanvas.ST_MENU,1);
                break;
            case 55://下载
                GMIDlet.instance.download();
                break;
            default:
                UI.buttonIsReleased=false;
                break;
        }
        // Recorded even for ids that fell through to default.
        releasedIndex=id;
    }

    /**
     * 判断当前选择的id值
     */
    int getButtonId(final int dx,final int dy)
    {
        // Tests only the stored rectangle and visibility, not isHold, and returns -1 on a miss.
        if(visible && Tools.inArea(new int[]{x,y,w,h}, new int[]{dx,dy}))
            return id;
        return -1;
    }
}
