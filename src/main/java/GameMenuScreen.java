/*
 * Drives the menu side of a J2ME game: the logo sequence, the music prompt, the start screen, a
 * scrolling main menu, help and credits pages, the story, save warnings and the hidden-level
 * ending. The constructor loads or creates the save bytes in GameData, resets per-run GameData
 * values and loads the menu images. paint is called once per frame and picks a drawing method from
 * the scene byte; handleKey changes scene and paging state from key codes. Paging state is held in
 * static fields shared by the help, credits, story and ending pages, so each exit path resets it.
 * Starting play goes through canvas.beginTransition((byte)16).
 */
import com.action.ResourceLoader;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenuScreen 
{
    /**
     * Owner canvas, used to start the transition out of the menus and to reach the midlet for
     * exit. release sets it to null.
     */
    StoryCanvas canvas;
    /**
     * Chooses what paint draws and how handleKey reads keys; the values used are 0, 1, 2, 5, 9,
     * 10, 13, 14, 17, 18, 50 and 80. It changes in handleKey, in drawLogo when the logo sequence
     * ends, and in paint when the hidden level flag is set.
     */
    byte scene;
    /**
     * Shown by drawHelp through a 225 px clip. At 25 px per line that is 9 lines per page.
     */
    static String helpText = "按键设置\n向左行走 方向键左或者数字键4\n向右行走 方向键右或者数字键6\n向上锁定 方向键上或者数字键2\n向下锁定（蹲下） 方向键下或者数字键8\n正旋转攻击 数字键7\n反旋转攻击 数字键9\n左上方跳跃 数字键1\n右上方跳跃 数字键3\n原地跳跃   开火键或者数字键5\n打开提示   数字键0\n\n"
            + "游戏规则\n"
            + "1、主角每关初始拥有10格血，被攻击、触碰敌人或者危险区域都会每次减少一格血。\n"
            + "2、血槽下方的能源瓶中储存10格血，当血槽用尽的时候就会自动补充，过关后依旧保留。\n"
            + "3、关卡中的钻石每收集50颗在过关后会奖励一个能源瓶，为下一关做准备。\n"
            + "4、“旋转滑行”：游戏中按下再按跳就可以使用此技能，他可以通过很多狭窄的区域。\n"
            + "5、“反弹跳”：钻反弹球的时候再按反方向钻就能使用反弹跳，能够跳跃到更高的地方。\n"
            + "6、游戏中主角有3级钻头，对应不同的箱子或者敌人，1级钻不动就尝试着使用2、3级钻吧。\n"
            + "7、通关后会在继续旅程中开启隐藏关卡“地下天堂”。\n"
            + "\n故事背景\n"
            + "　　20XX年，由于科技的进步，地球上出现了一批以寻找地底宝藏为生的人，他们被称之为挖掘者。世界上出现了古代遗迹保护组织和地下天堂两个处于完全对立的状态的组织，地下天堂为了获得更多的财富，秘密的绑架了主角麦克的父亲乔丹并且强迫他为他们研制最高级的挖掘机器人。麦克加入了遗迹保护组织，并且在父亲的好友拉斐尔的帮助下，踏上了寻找父亲的旅程。";
    
    String storyText;
    
    /**
     * Incremented at the end of every paint. frameCount % 5 paces the start-screen blink and the
     * menu bar animation.
     */
    int frameCount;
    /**
     * The constructor fills only indexes 14 to 27.
     */
    Image[] images;
    /**
     * Shared by two screens. drawLogo uses it as the logo step, and past 3 the sequence ends.
     * drawMainMenu uses 0 to grow the bar stack and 1 to shrink it. Leaving the start screen
     * resets it to 0 so the menu animation starts fresh.
     */
    int phase;
    /**
     * In drawLogo it counts the frames of the current step. In drawMainMenu it is the number of
     * bars drawn, from 0 to 6.
     */
    int tick = 1;
    /**
     * Highlighted main-menu entry, clamped to 0..5 to match the six entries.
     */
    int selectedIndex;
    /**
     * Number of 55 px rows the menu list is scrolled up, clamped to 0..3 in handleKey.
     */
    int menuOffset = 0;
    /**
     * Set by a menu move. While either flag is set, drawMainMenu plays the eight-frame arrow
     * bounce and then clears both.
     */
    boolean moveDown;
    boolean moveUp;
    /**
     * Vertical shift of the two arrow images during a bounce, and the frame counter of that
     * bounce; both return to 0 when it ends.
     */
    int bounceOffset;
    int bounceStep;
    /**
     * Read from record 1 in the constructor and used as the upper bound for levelScroll.
     */
    byte maxMission = 0;
    /**
     * Moves by 2 per key on scene 14 and stays between 0 and maxMission.
     */
    byte levelScroll = 0;
    /**
     * Track last chosen by paint. When the choice changes, the playing music is stopped so that
     * playMusic starts the new track.
     */
    String currentTrack;
    /**
     * Set when a saved game is resumed, just before the transition.
     */
    static boolean gameStarted = false;
    /**
     * Diagonal shift of the tiled background, 0..32. Every drawTiledBackground call advances it,
     * whichever screen makes the call.
     */
    static int bgOffset;
    /**
     * Line count returned by the last drawWrappedText call. Paging compares it with scrollOffset +
     * linesPerPage.
     */
    static int textExtent;
    /**
     * First visible line of the paged text. The text is drawn 25 px higher for each line skipped.
     */
    static int scrollOffset;
    /**
     * Lines that fit the current text clip: 9 for help and credits, 11 for the story and 5 for the
     * ending. The draw methods set it, so handleKey pages with the value from the last paint.
     */
    static int linesPerPage;
    /**
     * 1-based page number shown in the "n / m" label.
     */
    static int pageIndex = 1;
    
    public GameMenuScreen(StoryCanvas canvas, byte scene) 
    {
    	storyText = "　　20XX年，由于科技的进步，地球上出现了一批以寻找地底宝藏为生的人，他们被称之为挖掘者。世界上出现了古代遗迹保护组织和地下天堂两个处于完全对立的状态的组织，地下天堂为了获得更多的财富，秘密的绑架了主角麦克的父亲乔丹并且强迫他为他们研制最高级的挖掘机器人。麦克加入了遗迹保护组织，并且在父亲的好友拉斐尔的帮助下，踏上了寻找父亲的旅程。";
    	
        // If nothing is stored, the defaults already in GameData.saveData are written out;
        // otherwise the stored bytes replace them. The printed labels give the index meanings used
        // below: 3 is the bought health bottles, 4 and 5 the saved level and sub-level, and 6 the
        // drill level.
        byte[] data;
        if((data = GameData.loadSaveData()) == null)
            GameData.storeSaveData(GameData.saveData);
        else
        {
        	GameData.saveData = data;
            System.out.println("购买关卡：" + GameData.saveData[0]);
            System.out.println("存档功能：" + GameData.saveData[1]);
            System.out.println("全屏炸弹：" + GameData.saveData[2]);
            System.out.println("购买血槽：" + GameData.saveData[3]);
            System.out.println("存档关卡：" + GameData.saveData[4]);
            System.out.println("存档小关：" + GameData.saveData[5]);
            System.out.println("钻头等级：" + GameData.saveData[6]);
        }
        this.canvas = canvas;
        this.scene = scene;
        // Reset per-run state. The energy bottles start from saveData[3].
        GameData.drillLevel = 0;
        GameData.health = 10;
        GameData.energyBottles = GameData.saveData[3];
        GameData.collectedCount = 0;
        GameData.currentLevel = 0;
        GameData.levelFinished = false;
        
        // If readRecord(1) reports -1, two zero records are added so that record 1 exists when it
        // is read just below.
        if(GameData.readRecord(1) == -1)
        {
        	GameData.addRecord((byte)0);
        	GameData.addRecord((byte)0);
        }
        
        maxMission = (byte)GameData.readRecord(1);
        System.out.println("tempMission = " + maxMission);
       
        images = new Image[30];
        
        // Images 14 to 26 come from the img.MID archive and must be loaded between open and close.
        // Index 27 is loaded by GameData.loadImage from its own path.
        ResourceLoader.open("img.MID");
        images[14] = ResourceLoader.loadImage("menu1.png");
        images[15] = ResourceLoader.loadImage("m22.png");
        images[16] = ResourceLoader.loadImage("str.png");
        images[17] = ResourceLoader.loadImage("m17.png");
        images[18] = ResourceLoader.loadImage("logo1.png");
        images[19] = ResourceLoader.loadImage("logo2.png");
        images[20] = ResourceLoader.loadImage("over.png");
        images[21] = ResourceLoader.loadImage("menu.png");
        images[22] = ResourceLoader.loadImage("tiao.png");
        images[23] = ResourceLoader.loadImage("t1.png");
        images[24] = ResourceLoader.loadImage("t2.png");
        images[25] = ResourceLoader.loadImage("mj1.png");
        images[26] = ResourceLoader.loadImage("mj2.png");
        images[27] = GameData.loadImage("/125.png");
        ResourceLoader.close(); 
    }
    
    /**
     * After this call, neither paint nor handleKey may run, because both use images or canvas.
     */
    public final void release() 
    {
        canvas = null;
        images = null; 
    }
	
    public final void paint(Graphics g) 
    {
        // Some draw methods leave a narrowed clip behind, so each frame starts from the full
        // screen.
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        // A pending hidden-level unlock switches to the ending screen once. Clearing the flag
        // stops later frames from forcing scene 17 again.
        if(GameData.hiddenLevelUnlocked)//隐藏关卡开启后显示结局画面
        {
        	scene = 17;
        	GameData.hiddenLevelUnlocked = false;
        }
    	// Scene 17 has its own track and every other scene uses the menu track. playMusic below,
    	// which is skipped on the logo and the sound prompt, starts whatever currentTrack names.
    	if(scene == 17)
        {
        	if(currentTrack != "/all.mid")
        	{
        		 GameData.stopMusic();
        		 currentTrack = "/all.mid";
        	}
        }else if(currentTrack != "/index.mid")
        {
        	GameData.stopMusic();
	        currentTrack = "/index.mid";   
        }
        switch (scene) 
        {
		   case 0:
		       drawSoundPrompt(g);
		       break;
		
		   case 1:
		       drawLogo(g);
		       break;
		
		   case 2:
		       drawStartScreen(g);
		       break;
		
		   case 5:
		       drawMainMenu(g);
		       break;	
		   case 9:
			   drawHelp(g, images[17], images[15], images[16]);
			   break;
		   case 10:
			   drawCredits(g);
			   break;
		   case 13:
			   drawStory(g);
			   break;
		   case 14:
			   drawEmptyArchive(g);
			   break;
		   case 17:
			   drawHiddenLevel(g);
			   break;
	       case 50://购买，使用关卡
	    	   drawConfirm(g);
	    	   break;
	       case 18:
	    	   drawArchiveConfirm(g);
	    	   break;
	       case 80:
	    	   drawMoreGames(g);
	    	   break;  
		}
        if(scene != 0 && scene != 1)
            GameData.playMusic(currentTrack, (byte)-1);
        frameCount++;
    }
    
    /**
     * Shown before a new game overwrites an existing save. In handleKey, confirm goes on to the
     * story (scene 13) and back returns to the menu.
     */
    public final void drawArchiveConfirm(Graphics g)
    {
    	drawTiledBackground(g, images[17]);
    	GameData.drawWrappedText(g, "开始新的游戏会覆盖之前的存档", GameData.screenWidth - 20, 10, 10, 25, 0,  0, false);
    	// confirmOnLeft only moves the labels between corners. handleKey still treats -6 as
    	// confirm and -7 as back.
    	if(GameData.confirmOnLeft)
        {
    		GameData.drawBorderedText(g, "返回", GameData.screenWidth - 25, GameData.screenHeight - 25, 0xFFFFFF, 0, Graphics.HCENTER|Graphics.TOP);
            GameData.drawBorderedText(g, "确认", 25, GameData.screenHeight - 25, 0xFFFFFF, 0, Graphics.HCENTER|Graphics.TOP);
        }else
        {
        	GameData.drawBorderedText(g, "返回", 25, GameData.screenHeight - 25, 0xFFFFFF, 0, Graphics.HCENTER|Graphics.TOP);
            GameData.drawBorderedText(g, "确认", GameData.screenWidth - 25, GameData.screenHeight - 25, 0xFFFFFF, 0, Graphics.HCENTER|Graphics.TOP);
        }
    }
    /**
     * Screen for scene 50. Confirm sets saveData[1], stores the save, and then either shows the
     * empty-save screen or resumes the saved level.
     */
    public final void drawConfirm(Graphics g)
    {
    	drawTiledBackground(g, images[17]);
    	if(GameData.confirmOnLeft)
        {
    		GameData.drawBorderedText(g, "返回", GameData.screenWidth - 25, GameData.screenHeight - 25, 0xFFFFFF, 0, Graphics.HCENTER|Graphics.TOP);
            GameData.drawBorderedText(g, "确定", 25, GameData.screenHeight - 25, 0xFFFFFF, 0, Graphics.HCENTER|Graphics.TOP);
        }else
        {
        	GameData.drawBorderedText(g, "返回", 25, GameData.screenHeight - 25, 0xFFFFFF, 0, Graphics.HCENTER|Graphics.TOP);
            GameData.drawBorderedText(g, "确定", GameData.screenWidth - 25, GameData.screenHeight - 25, 0xFFFFFF, 0, Graphics.HCENTER|Graphics.TOP);
        }
    }
    /**
     * Black screen with two lines of text. In handleKey, confirm exits the midlet and asks it to
     * open a link.
     */
    public final void drawMoreGames(Graphics g)
    {
    	g.setColor(0x000000);
    	g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
		g.setColor(0xFFFFFF);
		g.drawString("更多游戏尽在", GameData.screenWidth >>1, 10, Graphics.HCENTER|Graphics.TOP);
		g.drawString("趣玩空间", GameData.screenWidth >>1, 35, Graphics.HCENTER|Graphics.TOP);
		if(GameData.confirmOnLeft)
        {
			GameData.drawBorderedText(g, "返回", GameData.screenWidth - 25, GameData.screenHeight - 25, 0xFFFFFF, 0, Graphics.HCENTER|Graphics.TOP);
	        GameData.drawBorderedText(g, "查看", 25, GameData.screenHeight - 25, 0xFFFFFF, 0, Graphics.HCENTER|Graphics.TOP);
        }else
        {
        	GameData.drawBorderedText(g, "返回", 25, GameData.screenHeight - 25, 0xFFFFFF, 0, Graphics.HCENTER|Graphics.TOP);
	        GameData.drawBorderedText(g, "查看", GameData.screenWidth - 25, GameData.screenHeight - 25, 0xFFFFFF, 0, Graphics.HCENTER|Graphics.TOP);
        }
    }
    /**
     * Ending text is paged in a 125 px clip below the images[20] header, five 25 px lines per
     * page. The page count is ceil(lines / 5): for example, 7 lines give 7 / 5 = 1 remainder 2, so
     * 2 pages and the label "1 / 2".
     */
    public final void drawHiddenLevel(Graphics g)
    {
    	g.setColor(0x000000);
    	g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
    	g.drawImage(images[20], GameData.screenWidth >> 1, 10, Graphics.HCENTER|Graphics.TOP);
    	String s = " 麦克终于救出了他的父亲乔丹，并且也毁灭了查克的阴谋，同时也毁掉了地下天堂，一切都恢复了平静。";
		g.setClip(10, 15 + images[20].getHeight(), GameData.screenWidth - 20, 125);
		textExtent = GameData.drawWrappedText(g, s, GameData.screenWidth - 20, 10, 15 + images[20].getHeight() - (scrollOffset * 25), 25, 0xFFFFFF, 0, false);//有行间距
		int page = textExtent / (linesPerPage = 5);
		if (textExtent % linesPerPage != 0) {
			page++;
		}
		// The clip is restored first so that the page counter and prompts can draw outside the
		// text box.
		g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
		if (page != 1) {
			g.drawString(pageIndex + " / " + page, GameData.screenWidth >> 1, GameData.screenHeight - 30, Graphics.HCENTER|Graphics.TOP);
		}
		GameData.drawBorderedText(g, "隐藏关卡开启", GameData.screenWidth>>1, GameData.screenHeight - 75, 0xFFFFFF, 0, Graphics.HCENTER|Graphics.TOP);
		GameData.drawBorderedText(g, "按确认键进入隐藏关卡", GameData.screenWidth>>1, GameData.screenHeight - 50, 0xFFFFFF, 0, Graphics.HCENTER|Graphics.TOP);
		
		if(GameData.confirmOnLeft)
        {
			GameData.drawBorderedText(g, "返回", GameData.screenWidth - 25, GameData.screenHeight - 25, 0xFFFFFF, 0, Graphics.HCENTER|Graphics.TOP);
	        GameData.drawBorderedText(g, "确定", 25, GameData.screenHeight - 25, 0xFFFFFF, 0, Graphics.HCENTER|Graphics.TOP);
        }else
        {
        	GameData.drawBorderedText(g, "返回", 25, GameData.screenHeight - 25, 0xFFFFFF, 0, Graphics.HCENTER|Graphics.TOP);
	        GameData.drawBorderedText(g, "确定", GameData.screenWidth - 25, GameData.screenHeight - 25, 0xFFFFFF, 0, Graphics.HCENTER|Graphics.TOP);
        }
    }
    /**
     * Shown when Continue finds no save; both keys return to the menu.
     */
    public final void drawEmptyArchive(Graphics g)
    {
    	drawTiledBackground(g, images[17]);
    	g.drawImage(images[15], GameData.screenWidth >> 1, 5, Graphics.HCENTER|Graphics.TOP);
        if(GameData.confirmOnLeft)
        {
        	GameData.drawBorderedText(g, "返回", GameData.screenWidth - 25, GameData.screenHeight - 25, 0xFFFFFF, 0, Graphics.HCENTER|Graphics.TOP);
            GameData.drawBorderedText(g, "确定", 25, GameData.screenHeight - 25, 0xFFFFFF, 0, Graphics.HCENTER|Graphics.TOP);
        }
        else
        {
        	GameData.drawBorderedText(g, "返回", 25, GameData.screenHeight - 25, 0xFFFFFF, 0, Graphics.HCENTER|Graphics.TOP);
            GameData.drawBorderedText(g, "确定", GameData.screenWidth - 25, GameData.screenHeight - 25, 0xFFFFFF, 0, Graphics.HCENTER|Graphics.TOP);
        }
        // The 75x22 window at y 14 to 36 shows one band of the images[16] strip. Drawn at y -8,
        // that band is image rows 22 to 43.
        g.setClip(((GameData.screenWidth - images[16].getWidth())>>1), 14, 75, 22);
        g.drawImage(images[16], GameData.screenWidth >> 1, -8, Graphics.HCENTER|Graphics.TOP);
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        GameData.drawBorderedText(g, "暂无存档", GameData.screenWidth>>1, GameData.screenHeight >> 1, 0xFFFFFF, 0xFF0000, Graphics.HCENTER|Graphics.TOP);
    }
    /**
     * Full-screen story page with a 275 px clip that holds 11 lines. The clip is reset only when a
     * page label is drawn, and paint resets it on the next frame.
     */
    public final void drawStory(Graphics g) 
    {
    	g.setColor(0);
    	g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
    	if(GameData.confirmOnLeft)
        {
        	GameData.drawBorderedText(g, "确定", 25, GameData.screenHeight - 40, 0xFFFFFF, 0, Graphics.HCENTER|Graphics.TOP);
        	GameData.drawBorderedText(g, "跳过", GameData.screenWidth - 25, GameData.screenHeight - 40, 0xFFFFFF, 0, Graphics.HCENTER|Graphics.TOP);
        }
        else
        {
        	GameData.drawBorderedText(g, "确定", GameData.screenWidth - 25, GameData.screenHeight - 40, 0xFFFFFF, 0, Graphics.HCENTER|Graphics.TOP); 
        	GameData.drawBorderedText(g, "跳过", 25, GameData.screenHeight - 40, 0xFFFFFF, 0, Graphics.HCENTER|Graphics.TOP);
        }
		g.setClip(10, 10, GameData.screenWidth - 20, 275);
		textExtent = GameData.drawWrappedText(g, storyText, GameData.screenWidth - 20, 10, 10 - (scrollOffset * 25), 25, 0xFFFFFF, 0, false);//有行间距
    	int page = textExtent / (linesPerPage = 11);
		if(textExtent % linesPerPage != 0)
			page++;
		if(page != 1)
		{
			g.setClip(0, 0, GameData.screenWidth ,GameData.screenHeight);
	        g.drawString(pageIndex + " / " + page, GameData.screenWidth >> 1, GameData.screenHeight - 30, Graphics.HCENTER|Graphics.TOP);
		}
    }
    /**
     * Credits use the same 9-line clip as help but draw no page label, and handleKey does not
     * change pageIndex here.
     */
    public final void drawCredits(Graphics g) 
    {
    	drawTiledBackground(g, images[17]);
    	g.drawImage(images[15], GameData.screenWidth >> 1, 5, Graphics.HCENTER|Graphics.TOP);
    	if(GameData.confirmOnLeft)
            GameData.drawBorderedText(g, "返回", GameData.screenWidth - 25, GameData.screenHeight - 25, 0xFFFFFF, 0, Graphics.HCENTER|Graphics.TOP);
        else
            GameData.drawBorderedText(g, "返回", 25, GameData.screenHeight - 25, 0xFFFFFF, 0, Graphics.HCENTER|Graphics.TOP);
        // Drawing the strip at y -74 puts image rows 88 to 109 in the 22 px window.
        g.setClip(((GameData.screenWidth - images[16].getWidth())>>1), 14, 75, 22);
        g.drawImage(images[16], GameData.screenWidth >> 1, -74, Graphics.HCENTER|Graphics.TOP);
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
		String s = "代理发行：\n示例发行商\n内容提供：\n示例开发商\n客服电话： 000-00000000"; 
		g.setClip(10, 50, GameData.screenWidth - 20, 225);
		textExtent = GameData.drawWrappedText(g, s, GameData.screenWidth - 20, 10, 50 - (scrollOffset * 25), 25, 0xFFFFFF, 0, true);//有行间距
    	linesPerPage = 9;
    } 
	
    /**
     * Tiles are placed on a fixed 17 px grid whatever the image size, starting at -32 + bgOffset
     * on both axes, so the pattern drifts one pixel down-right per call and wraps after 33 calls.
     * The extra three columns and rows cover the gap left at the right and bottom by the negative
     * start.
     */
    public static final void drawTiledBackground(Graphics g, Image image) 
    {
		for (int i = 0; i < GameData.screenWidth / image.getWidth() + 3; i++) 
		{
			for (int j = 0; j < GameData.screenHeight / image.getHeight() + 3; j++) 
				g.drawImage(image, -32 + i * 17 + bgOffset, -32 + j * 17 + bgOffset, 0);

		}
		bgOffset++;
		if (bgOffset > 32) 
			bgOffset = 0;
    }
	
    /**
     * Static; the caller passes the tile, the title and the strip image.
     */
    public static final void drawHelp(Graphics g, Image image, Image title, Image title2) 
    {
    	drawTiledBackground(g, image);
    	g.drawImage(title, GameData.screenWidth >> 1, 5, Graphics.HCENTER|Graphics.TOP);
        if(GameData.confirmOnLeft)
            GameData.drawBorderedText(g, "返回", GameData.screenWidth - 25, GameData.screenHeight - 25, 0xFFFFFF, 0, Graphics.HCENTER | Graphics.TOP);
        else
            GameData.drawBorderedText(g, "返回", 25, GameData.screenHeight - 25, 0xFFFFFF, 0, Graphics.HCENTER | Graphics.TOP);
        // Drawing the strip at y -30 puts image rows 44 to 65 in the 22 px window.
        g.setClip((GameData.screenWidth - title2.getWidth()) >> 1, 14, 75, 22);
        g.drawImage(title2, GameData.screenWidth >> 1, -30, Graphics.HCENTER | Graphics.TOP);
        g.setClip(10, 50, GameData.screenWidth - 20, 225);
        textExtent = GameData.drawWrappedText(g, helpText, GameData.screenWidth - 20, 10, 50 - (scrollOffset * 25),
                25, 0xFFFFFF, 0, true);// 有行间距
        linesPerPage = 9;
        // Page count is the ceiling of lines / 9. For example, 23 lines give 23 / 9 = 2 remainder
        // 5, so 3 pages.
        int page = textExtent / linesPerPage;
        if(textExtent % linesPerPage != 0)
            page++;
        if(page != 1)
        {
            g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            g.setColor(0);
        	g.drawString(pageIndex + " / " + page, GameData.screenWidth >> 1, GameData.screenHeight - 30, Graphics.HCENTER|Graphics.TOP);
        }
    }
    
    public final void drawMainMenu(Graphics g) 
    {	
        g.drawImage(images[14], 0, 0, 0);
        String[] menu = {"开始游戏", "继续游戏", "音乐", "帮助", "关于", "退出游戏"};
        // startY moves the list up 55 px per menuOffset, while the clip top stays at 30 (startY -
        // 10 + menuOffset * 55). The 150 px window therefore stays fixed on screen and shows about
        // three rows.
        int startY = 40 - (menuOffset * 55);
        g.setClip(35, startY - 10 + (menuOffset * 55), 100, 100 + 50);
        for(int i = 0; i < menu.length; i++)
        {
        	// Entry 2 shows the current music state instead of a fixed label. The selected entry
        	// is drawn yellow with a red border.
        	if(i == 2)
        	{
        		if(selectedIndex == i)
        			if(GameData.musicOn)
                		GameData.drawBorderedText(g, "音乐  开", 85, startY + (i * 55), 0xFFFF00, 0xFF0000, Graphics.HCENTER|Graphics.TOP);
                	else
                	 GameData.drawBorderedText(g, "音乐  关", 85, startY + (i * 55), 0xFFFF00, 0xFF0000, Graphics.HCENTER|Graphics.TOP);
        		else
        			if(GameData.musicOn)
                		GameData.drawBorderedText(g, "音乐  开", 85, startY + (i * 55), 0xFFFFFF, 0, Graphics.HCENTER|Graphics.TOP);
                	else
                	 GameData.drawBorderedText(g, "音乐  关", 85,startY + (i * 55), 0xFFFFFF, 0, Graphics.HCENTER|Graphics.TOP);	
        	}else 
        	{
        		if(selectedIndex == i)
        			GameData.drawBorderedText(g, menu[i], 85, startY + (i * 55), 0xFFFF00, 0xFF0000, Graphics.HCENTER|Graphics.TOP);
        		else
        			GameData.drawBorderedText(g, menu[i], 85, startY + (i * 55), 0xFFFFFF, 0, Graphics.HCENTER|Graphics.TOP);
        	}
        }
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        // Every fifth frame tick steps by one: up to 6 in phase 0, then down to 0 in phase 1, so
        // the bar stack grows and shrinks continuously.
        switch (phase) 
        {
        	case 0:
        		if(frameCount % 5 == 0)
        		{
        			tick++;
        			if(tick == 6)
        				phase = 1;
        		}
        		break;
        	case 1:
        		if(frameCount % 5 == 0)
        		{
        			tick--;
        			if(tick == 0)
        				phase = 0;
        		}
        		break;
		}
        // Bars stack upward from y 269 in 10 px steps.
        for(int i = 0; i < tick; i++)
        {
        	g.drawImage(images[22], 137, 269 - i * 9 - i, 0);
        }
        // Traced per frame, the steps 1 to 8 give bounceOffset -1, -2, -1, 0, 1, 2, 1, 0. Step 9
        // clears both flags, so another press restarts the bounce from 0.
        if(moveDown || moveUp)
        {
        	bounceStep++;
        	switch (bounceStep) 
        	{
			case 1:
			case 8:
				bounceOffset--;
				break;
			case 2:
			case 7:
				bounceOffset--;
				break;
			case 3:
			case 6:
				bounceOffset++;
				break;
			case 4:
			case 5:
				bounceOffset++;
				break;
			default:
				bounceOffset = 0;
				bounceStep = 0;
				moveDown = false;
				moveUp = false;
				break;
			}
        }
        // The top arrow moves by +bounceOffset and the bottom arrow by -bounceOffset, so the two
        // move in opposite directions.
        g.drawImage(images[25], 72, 10 + bounceOffset, 0);
        g.drawImage(images[26], 72, 190 - bounceOffset, 0);
    }
    
	/**
	 * images[23] is skipped on every fifth frame, which makes it blink. Any key leaves this screen
	 * for the menu.
	 */
	public final void drawStartScreen(Graphics g) 
	{
		g.drawImage(images[21], 0, 0, 0);
		if((frameCount % 5) != 0)
			g.drawImage(images[23], GameData.screenWidth >> 1, 20, Graphics.HCENTER|Graphics.TOP);
		g.drawImage(images[24], GameData.screenWidth >> 1, GameData.screenHeight - 20, Graphics.HCENTER|Graphics.TOP);
	}
	
	public final void drawLogo(Graphics g) 
	{
		g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
		// Phase is raised to at least 2, so the sequence shows images[27] on white, then
		// images[18] with images[19] below it on black.
		if(phase < 2)
			phase = 2;
		switch (phase) 
		{
		   case 0:
		       g.drawImage(images[29], GameData.screenWidth >> 1, (GameData.screenHeight - images[29].getHeight()) >> 1, Graphics.HCENTER | Graphics.TOP);
		       break;
		   case 1:
			   g.drawImage(images[28], GameData.screenWidth >> 1, (GameData.screenHeight - images[28].getHeight()) >> 1, Graphics.HCENTER | Graphics.TOP);
			   break;
		   case 2:
			   g.setColor(0xFFFFFF);
			   g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
			   g.drawImage(images[27], GameData.screenWidth >> 1, (GameData.screenHeight - images[27].getHeight()) >> 1, Graphics.HCENTER | Graphics.TOP);
		       break;
		   case 3:
		       g.setColor(0);
		       g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
		       g.drawImage(images[18], GameData.screenWidth >> 1, ((GameData.screenHeight - images[18].getHeight()) >> 1), Graphics.HCENTER | Graphics.TOP);
		       g.drawImage(images[19], GameData.screenWidth >> 1, ((GameData.screenHeight - images[18].getHeight()) >> 1) + images[18].getHeight(), Graphics.HCENTER | Graphics.TOP);
		       break;
		}
		// When tick passes 40, the next step begins with tick 0, so each later step lasts 41
		// frames. Past step 3 the sound prompt (scene 0) follows, with tick set to 1 and phase to
		// 0 for the menu animation.
		tick++;
		if(tick > 40)
		{
		    phase++;
		    tick = 0;
		    if(phase > 3)
		    {
		    	scene = 0;
		    	phase = 0;
		    	tick = 1;
		    }
		}
	}
	
	/**
	 * Confirm (-6) turns music on and back (-7) turns it off; both continue to the start screen.
	 */
	public final void drawSoundPrompt(Graphics g) 
	{
		g.setColor(0);
		g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
		GameData.drawBorderedText(g, "开启音乐", GameData.screenWidth >> 1, (GameData.screenHeight >> 1) - 10, 0xFFFFFF, 0x1D9BFD, Graphics.HCENTER | Graphics.TOP);
		if(GameData.confirmOnLeft)
		{
		    GameData.drawBorderedText(g, "是", 15, GameData.screenHeight - 30, 0xFFFFFF, 0x1D9BFD, Graphics.HCENTER | Graphics.TOP);
		    GameData.drawBorderedText(g, "否", GameData.screenWidth - 15, GameData.screenHeight - 30, 0xFFFFFF, 0x1D9BFD, Graphics.HCENTER | Graphics.TOP);
		}else
		{
			GameData.drawBorderedText(g, "否", 15, GameData.screenHeight - 30, 0xFFFFFF, 0x1D9BFD, Graphics.HCENTER | Graphics.TOP);
		    GameData.drawBorderedText(g, "是", GameData.screenWidth - 15, GameData.screenHeight - 30, 0xFFFFFF, 0x1D9BFD, Graphics.HCENTER | Graphics.TOP);
		}
	}
	
    /**
     * Dispatches on scene. Key -6 confirms and -7 goes back, matching the soft-key labels; FIRE
     * and '5' also confirm on several screens. Changes show on the next paint.
     */
    public final void handleKey(int keycode) 
    {
    	if(scene == 0){
	    	 if (keycode == -6) 
			 {
			     GameData.musicOn = true;
			     scene = 2;
			     return;
			 }
			 if(keycode == -7)
			 {
			     GameData.musicOn = false;
			     scene = 2;
			     return;
			 }
    	}else if(scene == 1)
		{
			 // Skips the current logo step and uses the same end-of-sequence reset as drawLogo.
			 if(keycode == -6 || keycode == Canvas.FIRE || keycode == '5')
			 {
				 phase++;
				 tick = 0;
				 if(phase > 3)
				 {
				    scene = 0;
					phase = 0;
					tick = 1; 
					return;
				 }
			 }
		}else if(scene == 2)
		{
			// Any key enters the menu and restarts the bar animation from phase 0, tick 0.
			scene = 5;
			phase = 0;
			tick = 0;
		}else if(scene == 13)
		{
			if(keycode == -6 || keycode == Canvas.FIRE || keycode == '5')
			{
				// More lines remain beyond the current page, so advance one page. Otherwise the
				// last page leaves the story.
				if(scrollOffset + linesPerPage < textExtent)
				{
					scrollOffset += linesPerPage;
					pageIndex++;
				}
				else
				{
					// Both leaving paths reset the shared paging statics, so the next paged screen
					// opens on page 1.
					canvas.beginTransition((byte)16);
					scrollOffset = 0;
					linesPerPage = 0;
					pageIndex = 1;
				}
				return;
			}else if(keycode == -7)
			{
				canvas.beginTransition((byte)16);
				scrollOffset = 0;
				linesPerPage = 0;
				pageIndex = 1;
			}
		}
    	else if(scene == 5)
		{	
			// Selection and scroll move together but are clamped on their own: selectedIndex to
			// 0..5 and menuOffset to 0..3.
			if(keycode == '2' || keycode == Canvas.UP){
				moveDown = true;
				selectedIndex--;
				if(selectedIndex < 0)
				    selectedIndex = 0;
				menuOffset--;
				if(menuOffset < 0)
				{
					menuOffset = 0;
					return;
				}
			}
			else if(keycode == '8' || keycode == Canvas.DOWN){
				moveUp = true;
				selectedIndex++;
				if(selectedIndex > 5)
					selectedIndex = 5;
				menuOffset++;
				if(menuOffset > 3)
				{
					menuOffset = 3;
					return;
				}
			}else if(keycode == '5' || keycode == Canvas.FIRE || keycode == -6)
			{				
				switch (selectedIndex) 
				{
					case 0:
						// Any saved level, or sub-level other than -100, counts as an existing
						// save, so a new game first shows the overwrite warning. Otherwise the
						// story starts at once.
						if(GameData.saveData[4] != 0 || (GameData.saveData[4] == 0 && GameData.saveData[5] != -100))
						{
							scene = 18;
						}
						else
							scene = 13;
						break;
					case 1:
						// This reduces to saveData[4] == 0 && saveData[5] == -100, the no-save
						// case.
						if(GameData.saveData[4] == 0 && (GameData.saveData[4] != 0 || GameData.saveData[5] == -100))
						{
							scene = 14;
						}else{
					        GameData.currentLevel = GameData.saveData[4]; //当前有存档则会直接跳进游戏
					        GameData.drillLevel = GameData.saveData[6];
							gameStarted = true;
					        canvas.beginTransition((byte)16);
						}
						break;
					case 2:
						// Flips the music flag; the menu row updates on the next paint.
						GameData.musicOn = GameData.musicOn ? false : true;
						break;
					case 3:
						 scene = 9;//游戏帮助
						 break;
					case 4:
						 scene = 10;//游戏关于
						 break;
						 
					
					case 5:
						canvas.midlet.exit();
						break;
				}
			}
		}
		else if(scene == 9)
		{
			if(keycode == -7)
			{
				scene = 5;
				scrollOffset = 0;
				linesPerPage = 0;
				pageIndex = 1;
				return;
			}else if(keycode == '8' || keycode == Canvas.DOWN)
			{
				if(scrollOffset + linesPerPage < textExtent)
				{
					scrollOffset += linesPerPage;
					pageIndex++;
					return;
				}	
			}else if(keycode == '2' || keycode == Canvas.UP)
		    {
				// Steps back one page and clamps a negative offset to 0.
				if(scrollOffset > 0)
				{
					scrollOffset -= linesPerPage;
					pageIndex--;
					if (scrollOffset < 0) {
						scrollOffset = 0;	
						return;
					}	
				}
			}
		}else if(scene == 10)
	    {
	    	if(keycode == -7)
			{
				scene = 5;
				scrollOffset = 0;
				linesPerPage = 0;
				return;
			}else if(keycode == '8' || keycode == Canvas.DOWN)
			{
				if(scrollOffset + linesPerPage < textExtent)
				{
					scrollOffset += linesPerPage;
					return;
				}	
			}else if(keycode == '2' || keycode == Canvas.UP)
		    {
				if(scrollOffset > 0)
				{
					scrollOffset -= linesPerPage;	
					if (scrollOffset < 0) {
						scrollOffset = 0;	
						return;
					}	
				}
			}
	    }
		else if(scene == 14)
	    {
	    	if(keycode == -7)
	    	{
	    		scene = 5;
	    		return;
	    	}
	    	else if(keycode == '8' || keycode == Canvas.DOWN)
	    	{
	    		// levelScroll is a byte; it moves by 2 and is clamped to maxMission.
	    		levelScroll += 2;
	    		if (levelScroll > maxMission) {
					levelScroll = maxMission;
					return;
				}
	    	}else if(keycode == -6 || keycode == Canvas.FIRE || keycode == '5')
	    	{
	    		scene = 5;
	    		return;
	    	}
	    	else if(keycode == '2' || keycode == Canvas.UP)
	    	{
	    		levelScroll -= 2;
	    		if (levelScroll < 0) {
					levelScroll = 0;	
					return;
				}
	    	}
	    }
		else if(scene == 17)
	    {
	    	// Confirm starts level 8 through the common transition.
	    	if(keycode == -6)
	    	{
	    		GameData.currentLevel = 8; //进入隐藏关卡
		        canvas.beginTransition((byte)16);
		        return;
	    	}
	    	else if(keycode == -7)
	    	{
	    		// Back clears paging and the unlock flag, so paint does not reopen the ending.
	    		scrollOffset = 0;
				linesPerPage = 0;
				scene = 5;
				GameData.hiddenLevelUnlocked = false;
				pageIndex = 1;
	    		
	    	}else if(keycode == '8' || keycode == Canvas.DOWN)
	    	{
	    		if(scrollOffset + linesPerPage < textExtent)
				{
					scrollOffset += linesPerPage;
					pageIndex++;
					return;
				}	
	    	}else if(keycode == '2' || keycode == Canvas.UP)
		    {
				if(scrollOffset > 0)
				{
					scrollOffset -= linesPerPage;
					pageIndex--;
					if (scrollOffset < 0) {
						scrollOffset = 0;	
						return;
					}	
				}
			}
	    }else if(scene == 80)
	    {
	    	 if(keycode == -7)
				 scene = 5;
	    	 else if(keycode == -6)
	    	 {
	    		 canvas.midlet.exit();
	    		 canvas.midlet.openUrl("http://games.example");
	    	 }
	    }
	    else if(scene == 50)//购买
		{
	    	if(keycode == -7)
	    		scene = 5;
	    	else if(keycode == -6)
	    	{
	    		// Sets saveData[1] and stores it, then takes the same no-save check as Continue.
	    		GameData.saveData[1] = 1;
	    		GameData.storeSaveData(GameData.saveData);
	    	    if(GameData.saveData[4] == 0 && (GameData.saveData[4] != 0 || GameData.saveData[5] == -100))
	    	    {
	    	    	scene = 14;
	    	    }
	    		else{
			        GameData.currentLevel = GameData.saveData[4]; //当前有存档则会直接跳进游戏
			        GameData.drillLevel = GameData.saveData[6];
					gameStarted = true;
			        canvas.beginTransition((byte)16);
					}
	    	}
		}
	    else if(18 == scene)
	    {
	    	// Confirm here means the overwrite is accepted, and the new game continues with the
	    	// story.
	    	if(keycode == -7)
	    		scene = 5;
	    	else if(keycode == -6)
	    	{
	    		scene = 13;
	    	}
	    }
    }
    
}
