package cn.ixrilin.lcbzb;

public final class R {
	public static final class attr {
	}

	public static final class color {
		public static final int gray = 2130968577;
		public static final int red = 2130968576;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 2131034112;
		public static final int activity_vertical_margin = 2131034113;
	}

	public static final class drawable {
		public static final int ic_logo = 2130837504;
	}

	public static final class id {
		public static final int ButtonDonate = 2131296262;
		public static final int DonateLineTextView = 2131296256;
		public static final int Instruction = 2131296267;
		public static final int LatestDate = 2131296259;
		public static final int TotalAssetAmount = 2131296264;
		public static final int TotalAssetLabel = 2131296263;
		public static final int TotalGainAmount = 2131296261;
		public static final int btnOK = 2131296275;
		public static final int errorinfo = 2131296276;
		public static final int graph1 = 2131296271;
		public static final int idAccumulateGain = 2131296266;
		public static final int idGainSummary = 2131296258;
		public static final int idHeadRow = 2131296270;
		public static final int idNewBalace = 2131296274;
		public static final int idSetBalanceForFund = 2131296273;
		public static final int idTotalGainLabel = 2131296260;
		public static final int idYourGainRateYesterday = 2131296265;
		public static final int scrollView = 2131296268;
		public static final int scroller = 2131296257;
		public static final int tlLastdayInterest = 2131296269;
		public static final int webview = 2131296272;
	}

	public static final class layout {
		public static final int activity_donate = 2130903040;
		public static final int activity_main = 2130903041;
		public static final int activity_setbalance = 2130903042;
	}

	public static final class menu {
		public static final int main = 2131230720;
	}

	public static final class string {
		public static final int Donate = 2131099661;
		public static final int DonateLink = 2131099659;
		public static final int DonateSummary = 2131099660;
		public static final int InvalidAmount = 2131099656;
		public static final int LatestGainRateLabel = 2131099652;
		public static final int SetBalanceForFund = 2131099654;
		public static final int Shouyibobao = 2131099657;
		public static final int StrAccumulateGain = 2131099658;
		public static final int StrYourGainRate = 2131099655;
		public static final int TotalAssetLabel = 2131099651;
		public static final int TotalGainLabel = 2131099650;
		public static final int action_settings = 2131099649;
		public static final int app_name = 2131099648;
		public static final int strSetBalanceInstruction = 2131099653;
	}

	public static final class style {
		public static final int AppBaseTheme = 2131165184;
		public static final int AppTheme = 2131165185;
	}
}
