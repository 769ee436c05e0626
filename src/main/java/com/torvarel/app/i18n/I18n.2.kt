/*
 * Holds one singleton with a read-only table of Simplified Chinese interface text, looked up by
 * short string ids. The ids cover the app's screens: file picking, parsing queue, row review,
 * export, history, activation, plans and Day Pass quota. Many values carry java.util.Formatter
 * specifiers, so they are templates that need arguments of the right number and type before
 * display. The object has no mutable state, so the table is built once and only read.
 */
package com.torvarel.app.i18n

/** Strings keyed by id. */
@Suppress("LongMethod")
object I18n {

    /**
     * Built with mapOf, which keeps insertion order; if an id were repeated, the later value would
     * win. Templates fail at format time on mismatch: "review_stats_line" needs four Ints, and
     * passing a String to %d throws IllegalFormatConversionException. "%%" yields a literal
     * percent, so "queue_parsing_pct" with 42 gives "正在解析… 42%". "%02d" pads, so "task_label" with
     * 7 gives "任务 07". The \$ stops Kotlin templating, so "task_meta" with (2, 15, 120) gives "2
     * 份文件 · 15 页 · 120 行". "quota_active" and "usage_total" take %s, so their page count arrives
     * as text.
     */
    private val ZH_CN: Map<String, String> = mapOf(
        "best_value" to "最超值",

        "plan_validity_note" to "购买后 30 天内使用，未用天数到期作废。",
        "quota_day_expiry" to "剩余 %d 天 · %s 到期",
        "quota_day_expired" to "已到期 · 购买 Day Pass 继续使用",
        "days_unit_label" to "剩余天数",

        "tab_convert" to "转换",
        "tab_activate" to "激活",
        "tab_quota" to "额度",

        "chip_active" to "已激活",
        "chip_secure" to "安全支付",

        "upload_parsing" to "解析中…",

        "home_h1" to "专业银行对账单转换工具",
        "home_sub1" to "面向外贸商家、会计师与财务，",
        "home_sub2" to "专为会计师、跨境经营者打造",
        "quota_active" to "专业版额度 · 剩余 %s 页",
        "quota_today" to "今日已用 %d 页",

        "pick_title" to "点击选择对账单 PDF",
        "pick_failed" to "未找到系统文件选择器",
        "pick_sub" to "文本型 · 单次最多 %d 页 · 10 MB",
        "pick_sub_need_pass" to "上传解析免费 · 导出需 Day Pass · 10 MB",

        "picked_title" to "已选择对账单",
        "picked_sub" to "确认文件后开始解析，全程在手机本地完成。",

        "btn_add_file" to "添加文件",
        "btn_start_parse" to "开始解析",
        "parse_local_note" to "解析与导出都在本机完成\n文件不会上传到服务器",

        "pick_more" to "还可以",
        "multi_title" to "一次添加多份对账单",
        "multi_sub" to "在系统选择器里一次勾选多份 PDF",

        "formats_label" to "导出格式",
        "formats_after" to "解析后可导出",

        "privacy_line" to "解析在本机完成，文件不会上传",
        "file_ready" to "%s · 已就绪",
        "time_today" to "今天 %s",
        "time_yesterday" to "昨天 %s",

        "parsing_title" to "正在解析",
        "parsed_title" to "解析结果",
        "next_page" to "下一页",
        "parse_done_btn" to "开始校对",
        "parsed_summary" to "%d 份文件 · %d 行交易",
        "parsed_progress" to "%d/%d 已完成",
        "parsing_running" to "正在解析第 %d / %d 份",
        "parsed_all_done" to "全部完成",
        "parse_queue" to "文件队列",
        "queue_meta" to "%d 页 · %d 行",
        "queue_parsing_pct" to "正在解析… %d%%",
        "queue_failed" to "该文件解析失败",
        "queue_done" to "已完成",
        "queue_error" to "失败",
        "queue_waiting" to "等待中",
        "parse_one_failed" to "%s 解析失败：%s",

        "review_meta_diff" to "%d 页 · %d 行 · 差异 %d",
        "review_rows_label" to "交易行",
        "review_next_diff" to "下一处差异",
        "review_diff_low" to "差异 %d · 低置信 %d",
        "review_stats_line" to "共 %d 行 · 已核 %d · 差异 %d · 低置信 %d",

        "fmt_qbo_desc" to "用于 QuickBooks 等记账软件导入",
        "fmt_xlsx_desc" to "带表头与合计的 Excel 表格",
        "fmt_csv_desc" to "通用文本格式，兼容任意系统",
        "fmt_qif_desc" to "Quicken / GnuCash 导入",
        "fmt_qfx_desc" to "Quicken（Web Connect）",
        "fmt_ofx_desc" to "通用 OFX，供其他财务软件导入",

        "csv_preset" to "CSV 预设",
        "preset_standard" to "标准",

        "share" to "分享",

        "recent" to "最近记录",
        "recent_empty" to "暂无记录 —— 选择一份 PDF 开始转换。",
        "clear_history" to "清除记录",
        "record_gone" to "该记录已失效",
        "draft_badge" to "草稿 · 未核对 %d 行",
        "leave_review_title" to "退出校对？",
        "leave_review_body" to "已修改的内容会保存为草稿，7 天内可在「最近记录」中继续核对。",
        "leave_review_stay" to "继续校对",
        "leave_review_exit" to "保存并退出",
        "recent_more" to "查看全部 %d 条",
        "recent_all_title" to "全部记录",
        "recent_all_count" to "共 %d 条",
        "recent_load_more" to "加载更多（还有 %d 条）",
        "history_meta" to "%d 页 · %d 条",

        "quota_empty" to "额度已用完，请先激活或续费",
        "quota_empty_title" to "额度不足",

        "export" to "导出",
        "all_files" to "全部 %d 个文件",
        "pdf_unavailable" to "无法预览 PDF",

        "export_open" to "打开文件",
        "export_ok" to "知道了",
        "export_hint_public" to "也可以在手机「文件」App → 下载 → TorvaRel 里找到。",
        "export_hint_private" to "文件在应用私有目录，建议用「分享」保存到网盘或发给自己。",
        "export_saved_picker" to "已保存到你选择的目录。",
        "export_ask_location" to "每次导出让我选择保存位置",
        "export_ask_location_desc" to "开启后每次导出都会弹出系统文件夹选择器",
        "save_location" to "保存位置",
        "save_location_default" to "下载 / TorvaRel",
        "save_location_pick" to "选择存储位置",
        "export_quota_hint" to "预计扣 %d 页 · 剩余 %d 页",

        "open_failed" to "没有可打开该文件的应用，请用「分享」",
        "msg_activated" to "激活成功",
        "msg_payment_pending" to "支付确认中，请稍后返回重试",
        "pending_resume" to "继续激活 %s",
        "retry" to "重试",

        "activate_title" to "激活设备",
        "activate_sub" to "一机一码 · 付款成功后自动激活",
        "machine_label" to "机器码",
        "machine_hint" to "订单绑定本机机器码，无需账号或邮箱。",
        "machine_copy" to "复制",
        "machine_copied" to "已复制机器码",
        "msg_no_machine" to "无法读取机器码，请重启 App 后重试。",

        "plans_title" to "选择套餐",
        "monthly" to "月付",
        "annual" to "年付",
        "popular" to "热门",
        "secure_note" to "由 Dodo Payments 安全收款 · 记录商户",
        "checkout_opened" to "已打开收银台，付款后返回 App 自动激活",
        "checkout_failed" to "创建支付失败：%s，请稍后重试",

        "quota_title" to "额度与授权",
        "quota_sub" to "本地计算 · 联网仅同步记录",
        "expiry_label" to "到期时间",
        "days_left_label" to "剩余天数",
        "days_value" to "%d 天",
        "usage_label" to "用量 · 最近 6 个月",
        "usage_total" to "%s 页",
        "renew" to "续费",
        "view_plans" to "查看套餐",
        "cta_buy" to "购买",

        "chip_day_active" to "今日已激活",
        "chip_day_left" to "剩余 %d 天",
        "chip_day_none" to "无可用天数",
        "quota_day_active" to "今日已激活 · %s 到期",
        "quota_day_none" to "暂无可用天数",
        "quota_day_unlimited" to "不限页数",
        "quota_day_empty_title" to "暂无可用天数",
        "quota_day_empty" to "购买 Day Pass 后即可导出。一次购买，本机不限页数、不限文件、不限导出次数。",
        "day_pass" to "Day Pass",
        "plan_days" to "%d 天 · 不限页数",
        "plan_per_day" to "%s / 天",
        "pick_sub_day" to "文本型 PDF · 不限页数 · 10 MB",
        "export_quota_unlimited" to "不限页数 · Day Pass",
        "msg_day_activated" to "今日 Day Pass 已激活",
        "msg_day_offline_blocked" to "已跨天且无法连接服务器，请联网激活今天的 Day Pass 后再导出。",

        "check_update" to "检查更新",
        "cycle_annual" to "年付",
        "cycle_monthly" to "月付",
        "open_browser_failed" to "无法打开浏览器",

        "balance_line" to "余 %s",
        "doc_status_bad" to "有问题",
        "doc_status_done" to "已修正",
        "doc_status_idle" to "待核对",
        "pending_label" to "%d 处待处理",

        "file_switch" to "选择文件",
        "file_count" to "共 %d 个",
        "file_search" to "搜索文件名…",
        "file_sort_issues" to "有问题优先",
        "file_meta" to "%d 页 · %s",
        "file_picker_hint" to "点行直接切换 · 有问题优先排序",

        "source_title" to "原文 · 第 %d 页",
        "source_title_plain" to "原文",
        "source_missing" to "该行缺少页码信息，仅显示识别文本。",

        "field_date" to "日期",
        "field_desc" to "摘要",
        "field_amount" to "金额",
        "field_balance" to "余额",

        "prev_row" to "上一行",
        "fix_row" to "修正",
        "confirm_row" to "确认",
        "row_verified" to "已核对",

        "edit_title" to "修正此行",
        "save" to "保存",
        "cancel" to "取消",
        "next_file" to "下一个文件",

        "export_confirm_title" to "仍有未核对内容",
        "export_confirm_body" to "还有 %d 条差异/低置信行未核对，仍要导出吗？",
        "export_continue" to "仍要导出",

        "task_label" to "任务 %02d",
        "task_meta" to "%1\$d 份文件 · %2\$d 页 · %3\$d 行",
        "parse_confirm_title" to "开始解析？",
        "parse_confirm_body" to "将解析 %d 份文件，全部在本机完成，文件不会上传。",
        "parse_confirm_resume" to "已解析的 %1\$d 份保持原样，本次仅解析新增的 %2\$d 份。",
        "parse_confirm_go" to "开始解析",
        "parse_view_result" to "查看解析结果",
        "parse_new_count" to "解析新增 %d 份",
        "reparse" to "重新解析",
        "reparse_title" to "重新解析全部文件？",
        "reparse_body" to "重新解析会覆盖当前校对结果，已修改的内容将丢失。",
        "reparse_go" to "重新解析",

        "export_pick_title" to "选择要导出的文件",
        "export_pick_sub" to "可多选，所有文件使用同一导出格式。",
        "export_pick_note" to "每个文件单独导出，扣页为所选文件页数之和。",
        "select_all" to "全选",
        "selected_count" to "已选 %1\$d 份 · %2\$d 页",
        "export_next_step" to "下一步：选择格式",
        "export_format_title" to "选择导出格式",
        "export_batch_meta" to "%1\$d 份文件 · %2\$d 页",
        "export_now" to "导出",
        "exporting_meta" to "正在导出 %1\$d/%2\$d",
        "export_batch_saved" to "已导出 %d 份文件",
        "export_batch_failed" to "%d 份导出失败",
        "export_failed_title" to "导出失败",
        "export_pick_none" to "请至少选择一份文件",
    )

}
