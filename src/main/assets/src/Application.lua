-- The app: one page with a label.
local nav = BaseActivityCore:getInstance():getNavCtrl()
local pages = {}

MLNative.registerStatic("NavCtrl", function(code, seq, page, root)
	if code == 1 then
		print("page", seq, "created")
		pages[seq] = page
		local label = luajava.newInstance("android.widget.TextView", page)
		label:setText("Hello from Lua")
		root:addView(label, luajava.newInstance("android.widget.AbsoluteLayout$LayoutParams", -2, -2, 20, 40))
	elseif code == 2 then
		pages[seq]:setEnable(true)
	elseif code == 4 then
		pages[seq] = nil
	elseif code == 5 then
		return 0
	end
end)

nav:push(1, 1)
